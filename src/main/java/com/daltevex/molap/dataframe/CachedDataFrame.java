/*
 * Snapshots a frame at construction: its row and column keys go into new indexes and each column's
 * values into an array placed by row address. Reads then use only these copies, never the source.
 * A cell read maps the column key to a cached series and the row key to a slot in that series'
 * array.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.IndexedSeries;
import com.daltevex.molap.series.Series;

/**
 * Data frame which caches the values. Assumes that the underlying data frame
 * is immutable.
 */
public class CachedDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {

    private UniqueIndex<R> rowIndex;

    private UniqueIndex<C> columnIndex;

    private Series<R, V>[] columns;

    public CachedDataFrame(DataFrame<R, C, V> dataFrame) {
        // Indexes are built before the columns because every cached column array is addressed
        // through them.
        this.rowIndex = new DefaultUniqueIndex<R>(dataFrame.getRowIndex().keys(), true);
        this.columnIndex = new DefaultUniqueIndex<C>(dataFrame.getColumnIndex().keys(), true);

        // Slot i holds the cached series for the column at address i.
        this.columns = new Series[columnIndex.getSize()];
        //noinspection unchecked
        for (C column : columnIndex.keys()) {
            int columnAddress = columnIndex.getAddress(column);
            columns[columnAddress] = new CachedSeries(dataFrame.getColumn(column));
        }
    }

    @Override
    public Class getRowClass(R r) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(C c) {
        return columns[columnIndex.getAddress(c)].getType();
    }

    @Override
    public V getValueAt(R r, C c) {
        // Column key to address to cached series, whose get resolves the row key to an array slot.
        Series<R, V> column = columns[columnIndex.getAddress(c)];
        return column.get(r);
    }

    @Override
    public Series<C, ?> getRow(R r) {
        return null;
    }

    @Override
    public Series<R, V> getColumn(C c) {
        int columnAddress = columnIndex.getAddress(c);
        return columns[columnAddress];
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    /**
     * Column copy whose values array follows the owning frame's row addresses; keys, size and
     * addresses are answered by the frame's row index.
     */
    private final class CachedSeries extends AbstractSeries<R, V> {

        private final Object name;

        private final Class type;

        private CachedDataFrame frame = CachedDataFrame.this;

        private final V[] values;

        public CachedSeries(Series<R, V> column) {
            name = column.getName();
            type = column.getType();
            // Sized from the source column, then filled by the row address of each key, so the
            // source column must have one value per row of the row index.
            values = (V[]) new Object[column.size()];
            for (R row : getRowIndex().keys()) {
                values[getRowIndex().getAddress(row)] =
                        column.get(row);
            }
        }

        @Override
        public Object getName() {
            return name;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public V get(R key) {
            return values[getAddress(key)];
        }

        @Override
        public R getKey(int address) {
            return (R) frame.getRowIndex().getKey(address);
        }

        @Override
        public int size() {
            return frame.getRowIndex().getSize();
        }

        @Override
        public int getAddress(R row) {
            return frame.getRowIndex().getAddress(row);
        }

        @Override
        public Iterable<R> keys() {
            return frame.getRowIndex().keys();
        }

        @Override
        public <L> Series<L, V> reindex(L... labels) {
            return null;
        }

        @Override
        public Series<R, V> head(int n) {
            // Wraps the whole cached value array with the first n keys of the frame's row index.
            return toSeries(frame.getRowIndex().head(n));
        }

        @Override
        public Series<R, V> tail(int n) {
            // Wraps the whole cached value array with the last n keys of the frame's row index.
            return toSeries(frame.getRowIndex().tail(n));
        }

        private <K> Series<K, V> toSeries(UniqueIndex<K> index) {
            return new IndexedSeries(getName(), values, index);
        }
    }
}
