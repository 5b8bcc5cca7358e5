package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.cube.FlyweightSet;

import java.util.Arrays;

/**
 * Encodes a path of boolean values and supports drilling up and down along it.
 */
public class Structure {
    private final static boolean FLYWEIGHT = false;
    private static final FlyweightSet<Structure> cache = null;

    private static Structure get(Boolean... path) {
        return new Structure(path);
    }

    /**
     * The same as get() but with one more value in the path.
     */
    private static Structure getDrillDown(Boolean last, Boolean... path) {
        final Boolean[] newPath = new Boolean[path.length + 1];
        System.arraycopy(path, 0, newPath, 0, path.length);
        newPath[newPath.length - 1] = last;

        return get(newPath);
    }

    /**
     * The same as get() but with one less value in the path.
     */
    private static Structure getDrillUp(Boolean... path) {
        final Boolean[] newPath = new Boolean[path.length - 1];
        System.arraycopy(path, 0, newPath, 0, newPath.length);

        return get(newPath);
    }

    private final Boolean[] path;

    protected Structure(Boolean... path) {
        this.path = path;
    }

    public static Structure createRoot() {
        return get();
    }

    public static Structure create(Boolean... path) {
        return get(path);
    }

    /**
     * Removes the last item of the path, or returns null for the root.
     */
    public Structure drillUp() {
        if (path.length > 0) {
            return getDrillUp(path);
        } else {
            return null;
        }
    }

    public Structure drillDown(Boolean... columns) {
        final Boolean[] path = new Boolean[this.path.length + columns.length];
        System.arraycopy(this.path, 0, path, 0, this.path.length);
        System.arraycopy(columns, 0, path, this.path.length, columns.length);

        return create(path);
    }

    public Structure drillDown(Boolean valueAt) {
        return getDrillDown(valueAt, path);
    }

    public Boolean getLast() {
        return path[path.length-1];
    }

    /**
     * Replaces the last item in the path.
     */
    public Structure changeLast(Boolean value) {
        return drillUp().drillDown(value);
    }

    public Boolean[] getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Structure)) return false;

        final Structure other = (Structure) o;
        return Arrays.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Structure{" +
                "path=" + Arrays.toString(path) +
                '}';
    }

    public boolean startsWith(Structure structure) {
        if (this == structure) return true;
        if (structure == null) return false;

        final int length = path.length;
        if (structure.path.length >= length) {
            return false;
        }

        for (int i = 0; i < structure.path.length; i++) {
            final Boolean thisValue = this.path[i];
            final Boolean otherValue = structure.path[i];
            if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) return false;
        }

        return true;
    }
}
