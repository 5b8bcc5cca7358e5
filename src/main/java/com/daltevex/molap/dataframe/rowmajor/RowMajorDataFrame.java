/*
 * Contract for mutable frames whose rows form an ordered list of keys. Rows can be placed by
 * position or next to an existing key, and filtered by Query objects built from a QueryBuilder and
 * combined with and or or.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.MutableDataFrame;

import java.util.List;

public interface RowMajorDataFrame<R, C, V> extends MutableDataFrame<R, C, V> {

    void addRow(R rowKey);
    void replaceRow(R oldRowKey, R newRowKey);
    void addRow(int position, R rowKey);
    void addBeforeRow(R insertionPoint, R rowKey);
    void addAfterRow(R insertionPoint, R rowKey);
    void remove(R row);

    List<R> retrieve(Query<R, C, V> q);

    QueryBuilder<R, C, V> getQueryBuilder();


    /**
     * Column that reads its own value from a row key and reports its value type.
     */
    interface Column<R, V> {
        Class getType();
        V getValue(R row);
    }


    /**
     * In overlap, the two columns hold each row's start and end, and the two values give the start
     * and end of the range being tested.
     */
    interface QueryBuilder<R, C, V> {
        Query<R, C, V> equal(C column, V value);
        Query<R, C, V> smallerThan(C column, V value);
        Query<R, C, V> smallerThanOrEqualTo(C column, V value);
        Query<R, C, V> greaterThan(C column, V value);
        Query<R, C, V> greaterThanOrEqualTo(C column, V value);
        Query<R, C, V> overlap(C column, C column2, V value, V value2);

        Query<R, C, V> and(Query<R, C, V> q1, Query<R, C, V> q2);
        Query<R, C, V> or(Query<R, C, V> q1, Query<R, C, V> q2);
    }

    /**
     * A row filter that can also start or combine further filters.
     */
    interface Query<R, C, V> {
        boolean matches(R row);

        Query<R, C, V> equal(C column, V value);
        Query<R, C, V> smallerThan(C column, V value);
        Query<R, C, V> smallerThanOrEqualTo(C column, V value);
        Query<R, C, V> greaterThan(C column, V value);
        Query<R, C, V> greaterThanOrEqualTo(C column, V value);

        Query<R, C, V> and(Query<R, C, V> query);
        Query<R, C, V> or(Query<R, C, V> query);
    }
}
