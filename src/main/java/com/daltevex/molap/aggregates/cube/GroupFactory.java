/*
 * Builds groups in three ways: an empty linked root, an array-backed group from a path, or by
 * drilling down from a root.
 */
package com.daltevex.molap.aggregates.cube;

public class GroupFactory {
    public static Group createRoot() {
        return new LinkedGroup();
    }

    public static Group create(Object...path) {
        return ArrayGroup.get(path);
    }

    public static Group create(Group root, Object...path) {
        Group group = root;
        for (Object step : path) {
            group = group.drillDown(step);
        }
        return group;
    }
}
