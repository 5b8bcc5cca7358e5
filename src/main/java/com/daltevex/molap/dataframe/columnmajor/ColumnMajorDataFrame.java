/*
 * Declares a mutable data frame whose columns can be added, replaced, inserted relative to another
 * column or removed, plus a column contract that yields a type and a per-row value.
 */
package com.daltevex.molap.dataframe.columnmajor;

import com.daltevex.molap.dataframe.MutableDataFrame;

public interface ColumnMajorDataFrame<R, C, V> extends MutableDataFrame<R, C, V> {
    void addColumn(C column);

    void replaceColumn(C oldColumn, C newColumn);

    void addColumn(int index, C column);

    void addBeforeColumn(C to, C newColumn);
    void addAfterColumn(C to, C newColumn);

    void remove(C to);

    public interface Column<R, V> {
        public Class getType();
        public V getValue(R row);
    }
}
