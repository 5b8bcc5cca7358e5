/*
 * A path of values addressing a group, movable one level at a time and testable for prefixes.
 */
package com.daltevex.molap.aggregates.cube;

public interface Group {
    Group drillUp();
    Group drillDown(Object value);

    Object getLast();

    Object[] getPath();
    Object getPath(int index);

    int getPathLength();

    boolean startsWith(Group group);
}
