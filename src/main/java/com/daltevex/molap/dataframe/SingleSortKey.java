/*
 * Compares two rows of a data frame by the values they hold in one column, using the given
 * comparator or a UniversalComparator by default. The result is negated for descending order, and
 * compare returns null instead of a number for UNSORTED, so callers can tell "no comparison" apart
 * from a tie (0). Equality and hashing cover the column, the order and the comparator together.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.utils.UniversalComparator;

import java.util.Comparator;
import java.util.Objects;

public class SingleSortKey<Column> implements SortKey<Column> {

    private final Column column;

    private final SortOrder sortOrder;

    /**
     * Gets raw cell values from DataFrame.getValueAt, so it must accept whatever objects the
     * column holds, including null.
     */
    private Comparator comparator;

    public SingleSortKey(Column column, SortOrder sortOrder) {
        this.column = column;
        this.sortOrder = sortOrder;
        comparator = new UniversalComparator();
    }

    public SingleSortKey(Column column, SortOrder sortOrder, Comparator comparator) {
        this.column = column;
        this.sortOrder = sortOrder;
        this.comparator = comparator;
    }

    /**
     * Returns the column to sort.
     *
     * @return the column to sort.
     */
    @Override
    public Column getColumn() {
        return column;
    }

    /**
     * Returns the sort order.
     *
     * @return the sort order.
     */
    @Override
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the comparator.
     *
     * @return the comparator.
     */
    @Override
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Both rows are read through the supplied frame, so the key holds no row data and can be
     * reused across frames that share the column key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <Row> Integer compare(DataFrame<Row, Column, ?> dataFrame, Row row1, Row row2) {
        Column column = getColumn();
        SortOrder sortOrder = getSortOrder();
        if (sortOrder != SortOrder.UNSORTED) {
            Object value1 = dataFrame.getValueAt(row1, column);
            Object value2 = dataFrame.getValueAt(row2, column);
            // The raw Comparator makes this call unchecked; the comparator alone decides how nulls
            // and mixed types compare.
            int r = getComparator().compare(value1, value2);
            // Example: if the comparator gives 3, ASCENDING returns 3 and DESCENDING returns -3,
            // which swaps the two rows' order.
            if (sortOrder == SortOrder.ASCENDING) {
                return r;
            } else {
                return -r;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any SingleSortKey can be equal to this one, but the fields are read through the SortKey
        // getters.
        if (!(o instanceof SingleSortKey)) return false;

        SortKey sortKey = (SortKey) o;

        return Objects.equals(getColumn(), sortKey.getColumn()) && getSortOrder() == sortKey.getSortOrder() && Objects.equals(getComparator(), sortKey.getComparator());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getColumn(), getSortOrder(), getComparator());
    }

    @Override
    public String toString() {
        // Only the column is printed, so keys that differ in order or comparator give the same
        // text.
        return column.toString();
    }
}
