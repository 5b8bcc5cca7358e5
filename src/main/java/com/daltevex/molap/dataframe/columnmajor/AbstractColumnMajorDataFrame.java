/*
 * Keeps an ordered list of column keys for a mutable data frame whose rows are fixed at
 * construction, and builds a lookup index from that list only on demand. Every column change edits
 * the list, drops the cached column index and then notifies listeners with an event that names the
 * affected columns and no rows. Because the index is cleared before the event goes out, a listener
 * that asks for addresses gets an index rebuilt in the new order. Subclasses supply cell values
 * and may set the protected column index directly.
 */
package com.daltevex.molap.dataframe.columnmajor;

import com.daltevex.common.collection.Iterables;
import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class AbstractColumnMajorDataFrame<R, C, V> extends AbstractMutableDataFrame<R, C, V> implements ColumnMajorDataFrame<R, C, V> {
    private UniqueIndex<R> rowIndex;
    protected UniqueIndex<C> columnIndex;
    /**
     * Source of truth for column order; getColumnIndex builds its index from this list whenever
     * the cached index is null.
     */
    private List<C> columns = new ArrayList<>();

    public AbstractColumnMajorDataFrame(R... rows) {
        rowIndex = new DefaultUniqueIndex<>(rows);
    }

    @Override
    public Class getRowClass(R row) {
        return Object.class;
    }

    @Override
    public Series<C,?> getRow(R row) {
        return null;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = new DefaultUniqueIndex<>(columns, true);
        }
        return columnIndex;
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    @Override
    public void addColumn(C column) {
        // Checked only when assertions are enabled; the positional and relative add methods below
        // do no such check.
        assert !columns.contains(column);
        columns.add(column);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
    }

    @Override
    public void replaceColumn(C oldColumn, C newColumn) {
        // The address is looked up through the current index before it is cleared, so the new key
        // takes the old key's position.
        columns.set(getColumnIndex().getAddress(oldColumn), newColumn);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Iterables.forArray(new Object[]{oldColumn, newColumn}), false));
    }

    @Override
    public void addColumn(int index, C column) {
        columns.add(index, column);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
    }

    @Override
    public void addBeforeColumn(C insertionPoint, C column) {
        int pos = this.getColumnAddress(insertionPoint);
        columns.add(pos, column);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
    }

    @Override
    public void addAfterColumn(C insertionPoint, C column) {
        int pos = this.getColumnAddress(insertionPoint);
        // Inserting at pos + 1 places the new key right after the insertion point, e.g. [a, b, c]
        // with b at 1 becomes [a, b, x, c].
        columns.add(pos + 1, column);
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
    }

    @Override
    public void remove(C column) {
        columns.remove(getColumnAddress(column));
        columnIndex = null;
        notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
    }
}
