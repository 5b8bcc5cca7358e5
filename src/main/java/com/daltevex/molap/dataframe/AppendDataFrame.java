/*
 * Joins two frames with the same row and column types into one frame whose rows are the union of
 * both row key sets. The row index lists the first frame's keys and then the second frame's keys
 * not already present, and is rebuilt lazily after either source reports a change. Cell reads go
 * to the first frame whenever it holds the row, otherwise to the second; columns come from the
 * first frame.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppendDataFrame<Row,Column,V> extends AbstractDataFrame<Row, Column, V> {

    private UniqueIndex<Row> rowIndex;

    private final DataFrame<Row, Column, V> first;

    private final DataFrame<Row, Column, V> second;

    /**
     * Drops the cached row index so the next read recomputes the union, then re-announces the
     * change without row or column details.
     */
    private DataFrameListener<Row, Column> listener = new DataFrameListener<Row, Column>() {

        @Override
        public void dataFrameChanged(DataFrameEvent<Row, Column> event) {
            rowIndex = null;
            notifyDataFrameChanged(new DataFrameEvent(null, null, event.isStructureChanged()));
        }
    };

    public AppendDataFrame(DataFrame<Row, Column, V> first, DataFrame<Row, Column, V> second) {
        this.first = first;
        this.second = second;
        first.addWeakDataFrameListener(listener);
        second.addWeakDataFrameListener(listener);
    }

    @Override
    public Class getRowClass(Row row) {
        return null;
    }

    @Override
    public Class getColumnClass(Column column) {
        return first.getColumnClass(column);
    }

    @Override
    public V getValueAt(Row row, Column column) {
        // A non-negative address means the first frame holds the row; a key present in both frames
        // therefore always reads from the first.
        if (first.getRowIndex().getAddress(row) >= 0) {
            return first.getValueAt(row, column);
        } else {
            return second.getValueAt(row, column);
        }
    }

    @Override
    public Series<Column, ?> getRow(Row row) {
        return null;
    }

    @Override
    public UniqueIndex<Row> getRowIndex() {
        if (rowIndex == null) {
            // A LinkedHashSet keeps first-seen order and drops duplicate keys, so each shared key
            // appears once, at the first frame's position.
            Set<Row> set = new LinkedHashSet<Row>();
            for(Row row : first.rows()) {
                set.add(row);
            }
            for(Row row : second.rows()) {
                set.add(row);
            }
            rowIndex = DefaultUniqueIndex.fromArray(set.toArray());
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        return first.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }
}
