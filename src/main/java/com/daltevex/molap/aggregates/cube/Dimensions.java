/*
 * Holds an ordered path of dimension columns, a lookup from each column to its path position, and
 * a second, canonical ordering of the same columns. The canonical order comes from a JVM-wide
 * sequence number that each column value gets the first time it is compared while sorting. Paths
 * holding the same columns in different orders therefore sort them alike. createOrderedGroup uses
 * that order to rearrange a group's components, while drillDown and drillUp build new instances by
 * appending columns or dropping the last one.
 */
package com.daltevex.molap.aggregates.cube;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders and keeps the columns for the dimensions. The order influences the sorting of the results.
 */
public class Dimensions {
    /**
     * The path, which determines the order of measure aggregation.
     */
    public final Object[] path;

    /**
     * A map of the column against the index position of the dimension view.
     */
    public final Map<Object, Integer> columnIndex;

    /**
     * Path columns sorted by their shared sequence numbers; each keeps its original path position
     * so createOrderedGroup can read the matching group component. Collections.sort is stable, so
     * duplicates of one value keep their path order.
     */
    private final List<OrderedColumn> orderedColumns;

    public Dimensions(Object... path) {
        this.path = path;
        // If a column appears twice in the path, the later put wins, so getIndex returns its last
        // position.
        columnIndex = new HashMap<Object, Integer>();
        for (int i = 0; i < path.length; i++) {
            Object column = path[i];
            columnIndex.put(column, i);
        }

        orderedColumns = new ArrayList<OrderedColumn>();
        for (int i = 0; i < path.length; i++) {
            Object column = path[i];
            orderedColumns.add(new OrderedColumn(column, i));
        }
        Collections.sort(orderedColumns);
    }

    public static Dimensions create(Object... path) {
        return new Dimensions(path);
    }

    public Group createOrderedGroup(Group group) {
        Object[] components = new Object[orderedColumns.size()];

        // Example: for path (B, A), where A got sequence 0 before B got 1, the sorted list is [A
        // at index 1, B at index 0], so the components become group.getPath(1) and then
        // group.getPath(0).
        for (int i = 0; i < orderedColumns.size(); i++) {
            final OrderedColumn orderedColumn = orderedColumns.get(i);
            components[i] = group.getPath(orderedColumn.index());
        }

        return GroupFactory.create(components);
    }

    /**
     * Drills down one level.
     *
     * @param columns the dimension columns to drill down to
     * @return the resulting dimensions path
     */
    public Dimensions drillDown(Object... columns) {
        // Builds a new instance instead of changing this one, so existing cache keys that hold
        // this instance keep their hash; calling it with no columns yields an equal path.
        Object[] components = new Object[path.length + columns.length];
        System.arraycopy(path, 0, components, 0, path.length);
        System.arraycopy(columns, 0, components, path.length, columns.length);
        return Dimensions.create(components);
    }

    /**
     * Drills up one level.
     *
     * @return the resulting dimensions path
     */
    public Dimensions drillUp() {
        // On an empty path this throws AssertionError when assertions are enabled; otherwise the
        // method returns null.
        assert path.length > 0 : this;

        if (path.length > 0) {
            Object[] components = new Object[path.length - 1];
            System.arraycopy(path, 0, components, 0, components.length);
            return Dimensions.create(components);
        }
        else {
            return null;
        }
    }

    public Object getLast() {
        // Throws ArrayIndexOutOfBoundsException on an empty path.
        return path[path.length - 1];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dimensions)) return false;

        Dimensions that = (Dimensions) o;

        // Equality and hashCode depend on column order, so (A, B) and (B, A) are different
        // dimensions and different cache keys.
        if (!Arrays.equals(path, that.path)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Dimensions{" +
                "path=" + Arrays.toString(path) +
                '}';
    }

    public Integer getIndex(Object column) {
        // Returns null for a column that is not on the path.
        return columnIndex.get(column);
    }

    static final class OrderedColumn implements Comparable {
        /**
         * Static and shared by all instances: a value keeps its number while it is strongly
         * referenced, here by any OrderedColumn holding it. After that the weak map may drop it,
         * and a later sort assigns a fresh, higher number.
         */
        private final static Map<Object, Long> sequenceByValue = new WeakHashMap<Object, Long>();
        private final static AtomicLong nextSequence = new AtomicLong(0L);

        private static long sequenceOf(Object v) {
            if (!sequenceByValue.containsKey(v)) sequenceByValue.put(v, nextSequence.getAndIncrement());
            return sequenceByValue.get(v);
        }

        private final Object value;
        private final int index;

        private OrderedColumn(Object value, int index) {
            this.value = value;
            this.index = index;
        }

        public final int index() {
            return index;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final OrderedColumn that = (OrderedColumn) o;

            // Equality and hash use only the value and ignore the index, while compareTo uses the
            // sequence numbers.
            if (!value.equals(that.value)) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            return value.hashCode();
        }

        @Override
        public final int compareTo(Object o) {
            final OrderedColumn that = (OrderedColumn) o;

            // Numbers are handed out lazily in compare order, so the first sort that meets two new
            // values fixes their relative order from then on; a single-column path never triggers
            // a compare.
            long thisSequence = sequenceOf(value);
            long thatSequence = sequenceOf(that.value);
            return thisSequence < thatSequence ? -1 : thisSequence == thatSequence ? 0 : 1;
        }
    }

}
