/*
 * Represents a group as an ordered path of values, with one value per drilled level. Drilling down
 * builds a new group with one value appended, and drilling up builds one with the last value
 * dropped. Both go through get, which always constructs a fresh ArrayGroup. Equality and hashing
 * compare paths element by element, so groups with equal paths act as the same map key.
 */
package com.daltevex.molap.aggregates.cube;

import java.util.Arrays;

public class ArrayGroup implements Group {
    private static final boolean FLYWEIGHT = false;
    private static final FlyweightSet<Group> cache = null;

    static Group get(Object... path) {
        return new ArrayGroup(path);
    }

    /**
     * Copies path into an array one slot longer and puts last at the end; for example, path [a, b]
     * with last c gives [a, b, c], and the original array is left untouched.
     */
    private static Group getDrillDown(Object last, Object... path) {
        Object[] newPath = new Object[path.length + 1];
        System.arraycopy(path, 0, newPath, 0, path.length);
        newPath[newPath.length - 1] = last;
        return get(newPath);
    }

    /**
     * Needs a non-empty path, because an empty one would ask for an array of size -1 and throw
     * NegativeArraySizeException; drillUp checks the length before calling.
     */
    private static Group getDrillUp(Object... path) {
        Object[] newPath = new Object[path.length - 1];
        System.arraycopy(path, 0, newPath, 0, newPath.length);
        return get(newPath);
    }

    private final Object[] path;

    /**
     * Keeps the caller's array without copying it, so later writes to that array change this
     * group's path and hash code.
     */
    protected ArrayGroup(Object... path) {
        this.path = path;
    }

    @Override
    public Group drillUp() {
        if (path.length > 0) {
            return getDrillUp(path);
        } else {
            // The root group has an empty path and no parent, so null stands for "no level above".
            return null;
        }
    }

    @Override
    public Group drillDown(Object value) {
        return getDrillDown(value, path);
    }

    @Override
    public Object getLast() {
        // An empty path throws ArrayIndexOutOfBoundsException here.
        return path[path.length - 1];
    }

    @Override
    public Object getPath(int i) {
        return path[i];
    }

    @Override
    public Object[] getPath() {
        // Hands out the internal array itself, so writing into it alters this group.
        return path;
    }

    @Override
    public int getPathLength() {
        return path.length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArrayGroup)) return false;

        ArrayGroup that = (ArrayGroup) o;

        return Arrays.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "ArrayGroup{" +
                "path=" + Arrays.toString(path) +
                '}';
    }

    @Override
    public boolean startsWith(Group group) {
        if (this == group) return true;
        if (group == null) return false;

        final int length = path.length;
        final Object[] otherPath = group.getPath();
        // Equal paths count as a prefix; otherwise the other path must be strictly shorter and
        // match element by element, with nulls compared safely. For example, [a, b, c] starts with
        // [a, b] but not with [a, c] or [a, b, c, d].
        if (Arrays.equals(path, otherPath)) return true;
        if (otherPath.length >= length) return false;
        for (int i = 0; i < otherPath.length; i++) {
            final Object o1 = path[i];
            final Object o2 = otherPath[i];
            if (o1 == null ? o2 != null : !o1.equals(o2)) return false;
        }
        return true;
    }
}
