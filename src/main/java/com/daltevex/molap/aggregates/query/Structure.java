/*
 * Holds a sequence of Boolean values used as a path and builds new instances by removing,
 * appending or replacing entries at its end. Equality and hashing follow the array's contents, and
 * startsWith tests whether another structure is a prefix of this one.
 */
package com.daltevex.molap.aggregates.query;

import java.util.Arrays;

/**
 * Encodes a path of boolean values and supports drilling up and down along it.
 */
public class Structure {

    /**
     * Stored without copying, and getPath returns it directly, so the array is shared with
     * callers; changing it from outside changes this structure's equality and hash.
     */
    private final Boolean[] path;

    private static Structure fromPath(Boolean... dimensions) {
        return new Structure(dimensions);
    }

    protected Structure(Boolean... dimensions) {
        this.path = dimensions;
    }

    public static Structure createRoot() {
        return fromPath();
    }

    public static Structure create(Boolean... path) {
        return fromPath(path);
    }

    /**
     * Removes the last item of the path, or returns null for the root.
     */
    public Structure drillUp() {
        if (this.path.length > 0) {
            Boolean[] newDimensions = new Boolean[path.length - 1];
            System.arraycopy(path, 0, newDimensions, 0, newDimensions.length);
            return fromPath(newDimensions);
        } else {
            return null;
        }
    }

    /**
     * Appends all given values after the current path: [true] drilled down with (false, true)
     * becomes [true, false, true].
     */
    public Structure drillDown(Boolean... dimensions) {
        final Boolean[] newDimensions = new Boolean[path.length + dimensions.length];
        System.arraycopy(path, 0, newDimensions, 0, path.length);
        System.arraycopy(dimensions, 0, newDimensions, path.length, dimensions.length);
        return Structure.create(newDimensions);
    }

    public Structure drillDown(Boolean key) {
        final Boolean[] newPath = new Boolean[this.path.length + 1];
        System.arraycopy(this.path, 0, newPath, 0, this.path.length);
        newPath[newPath.length - 1] = key;
        return Structure.fromPath(newPath);
    }

    public Boolean getLast() {
        // Requires a non-empty path; on the root the array access throws.
        return path[path.length - 1];
    }

    /**
     * Replaces the last item in the path.
     */
    public Structure changeLast(Boolean newDimension) {
        // On the root drillUp returns null, so this call needs a non-empty path.
        return this.drillUp().drillDown(newDimension);
    }

    public Boolean[] getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Structure)) return false;

        Structure structure = (Structure) o;

        return Arrays.equals(path, structure.path);
    }

    @Override
    public int hashCode() {
        // Matches equals because both depend only on the array's contents.
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Structure{" +
                "path=" + Arrays.toString(path) +
                '}';
    }

    public boolean startsWith(Structure other) {
        if (this == other) return true;
        if (other == null) return false;

        final int length = this.path.length;
        // Equal paths count as a prefix; beyond that, only a strictly shorter other path can
        // match.
        if (Arrays.equals(this.path, other.path)) return true;
        if (other.path.length >= length) {
            return false;
        }

        // Compares only the first other.path.length entries, allowing nulls; [true, false, true]
        // starts with [true, false] but not with [false].
        for (int i = 0; i < other.path.length; i++) {
            Boolean path1 = this.path[i];
            Boolean path2 = other.path[i];
            if (!(path1 == null ? path2 == null : path1.equals(path2))) {
                return false;
            }
        }

        return true;
    }
}
