/*
 * Holds an ordered path of value sets, one set per level. drillDown appends any number of sets,
 * drillUp drops the last one, and changeLast replaces it. Each of these builds a new Dice through
 * create and leaves the current one unchanged. Equality uses Arrays.equals, so two dice are equal
 * when the sets at each position are equal.
 */
package com.daltevex.molap.aggregates.cube;

import java.util.Arrays;
import java.util.Set;

public class Dice {
    private static final boolean FLYWEIGHT = false;
    private static final FlyweightSet<Dice> cache = null;

    private static Dice get(Set<Object>... path) {
        return new Dice(path);
    }

    /**
     * This public array is kept exactly as passed to the constructor, with no copy.
     */
    public final Set<Object>[] path;

    public Dice(Set<Object>... path) {
        this.path = path;
    }

    public static Dice create(Set<Object>... path) {
        return get(path);
    }

    /**
     * For example, path [s1] with columns s2 and s3 gives [s1, s2, s3]; passing no sets gives an
     * equal copy.
     */
    public Dice drillDown(Set<Object>... columns) {
        Set<Object>[] path = new Set[this.path.length + columns.length];
        System.arraycopy(this.path, 0, path, 0, this.path.length);
        System.arraycopy(columns, 0, path, this.path.length, columns.length);
        return create(path);
    }

    public Dice drillUp() {
        // The assert only fires when assertions are enabled; otherwise an empty dice falls through
        // to return null.
        assert path.length > 0 : this;
        if (path.length > 0) {
            Set<Object>[] path = new Set[this.path.length - 1];
            System.arraycopy(this.path, 0, path, 0, path.length);
            return create(path);
        } else {
            return null;
        }
    }

    public Set<Object> getLast() {
        return path[path.length - 1];
    }

    public Dice changeLast(Set<Object> valuesSets) {
        // Needs at least one set: on an empty dice with assertions off, drillUp returns null and
        // the chained call throws NullPointerException.
        return drillUp().drillDown(valuesSets);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dice)) return false;

        Dice that = (Dice) o;

        return Arrays.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Dice{" +
                "path=" + Arrays.toString(path) +
                '}';
    }
}
