package com.daltevex.molap.dataframe;

import java.util.Comparator;

/**
 * A sorting criterion for one column of a DataFrame: the column, its sort order, and the
 * comparator used for its values.
 */
public interface SortKey<Column> {

    /**
     * Returns the column to sort.
     *
     * @return the column to sort.
     */
    Column getColumn();

    /**
     * Returns the sort order.
     *
     * @return the sort order.
     */
    SortOrder getSortOrder();

    /**
     * Returns the comparator.
     *
     * @return the comparator.
     */
    Comparator getComparator();

    /**
     * Compares two rows.
     *
     * @param dataFrame the data frame.
     * @param row1      the first row.
     * @param row2      the second row.
     * @param <Row>     the row type.
     * @return <code>null</code> when {@link #getSortOrder()} returns {@link SortOrder#UNSORTED}.
     */
    @SuppressWarnings("unchecked")
    <Row> Integer compare(DataFrame<Row, Column, ?> dataFrame, Row row1, Row row2);
}
