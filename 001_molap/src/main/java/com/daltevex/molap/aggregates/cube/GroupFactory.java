package com.daltevex.molap.aggregates.cube;

public class GroupFactory {
    public static Group createRoot() {
        return new LinkedGroup();
    }

    public static Group create(Object... path) {
        return ArrayGroup.get(path);
    }
}
