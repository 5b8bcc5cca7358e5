/*
 * Narrows a data frame's rows to those a mutable selection marks as selected, keeping the source's
 * columns unchanged. The row index is built lazily by scanning the source rows in order, then
 * cached. A change in either the source frame or the selection clears it and notifies this frame's
 * listeners. Column methods and value, class and row lookups go straight to the source by key,
 * while row keys, addresses and counts follow the filtered index.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.SelectionEvent;
import com.daltevex.common.selection.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class SelectionDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {
    private final AbstractDataFrame<R, C, V> dataFrame;
    private final MutableSelection<R> filter;

    private UniqueIndex<R> rowIndex;

    /**
     * The source and selection listeners react the same way, because either kind of change can
     * alter which rows pass the filter.
     */
    private final DataFrameListener<R, C> dataFrameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<R, C> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    };

    private final SelectionListener<R> selectionListener = new SelectionListener<R>() {
        @Override
        public void selectionChanged(SelectionEvent<R> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    };

    public SelectionDataFrame(AbstractDataFrame<R, C, V> dataFrame, MutableSelection<R> filter) {
        this.dataFrame = dataFrame;
        this.filter = filter;

        dataFrame.addWeakDataFrameListener(dataFrameListener);
        filter.addWeakSelectionListener(selectionListener);
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        // Lazily keep only the rows that are selected in the filter
        if (rowIndex == null) {
            // Keeps the source order. If the source rows are r1, r2, r3 and only r2 is selected,
            // the index is [r2], with r2 at address 0.
            List<R> rows = new ArrayList<>();
            for (R row : dataFrame.rows()) {
                if (filter.isSelected(row)) {
                    rows.add(row);
                }
            }
            // The unchecked cast to R[] passes at runtime because R is erased, so the array
            // remains an Object[].
            rowIndex = new DefaultUniqueIndex<>((R[]) rows.toArray());
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return dataFrame.getColumnIndex();
    }

    @Override
    public Class getRowClass(R r) {
        return dataFrame.getRowClass(r);
    }

    @Override
    public Class getColumnClass(C c) {
        return dataFrame.getColumnClass(c);
    }

    @Override
    public V getValueAt(R r, C c) {
        return dataFrame.getValueAt(r, c);
    }

    @Override
    public Series<C, ?> getRow(R r) {
        return dataFrame.getRow(r);
    }

    @Override
    public Iterable<R> rows() {
        return getRowIndex().keys();
    }

    @Override
    public Iterable<C> columns() {
        return dataFrame.columns();
    }

    @Override
    public R getRowKey(int index) {
        return getRowIndex().getKey(index);
    }

    @Override
    public C getColumnKey(int index) {
        // Column addresses are the source's own because getColumnIndex returns the source index
        // unchanged.
        return dataFrame.getColumnKey(index);
    }

    @Override
    public int getRowAddress(R r) {
        return getRowIndex().getAddress(r);
    }

    @Override
    public int getColumnAddress(C c) {
        return dataFrame.getColumnAddress(c);
    }

    @Override
    public int getRowCount() {
        // Counts only selected rows, and reading it may trigger a rebuild after a change.
        return getRowIndex().getSize();
    }

    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }

    @Override
    public DataFrame join(Series series, C[] cs) {
        return null;
    }
}
