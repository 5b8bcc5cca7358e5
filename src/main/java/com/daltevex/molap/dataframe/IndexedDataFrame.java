/*
 * Presents a set of series as a table, with each series becoming one column. The first constructor
 * builds the row index from the union of all series keys. It builds the column index from series
 * names, using the position for unnamed series; the second constructor takes prebuilt indexes. A
 * cell read maps the column key to an address in the series array and asks that series for the row
 * key. Column views wrap the frame itself and read through getValueAt, and reindexing by column
 * values builds MultiKey row keys with views over them.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.HashSet;
import java.util.Set;

public class IndexedDataFrame<R, V> extends AbstractDataFrame<R, Object, V> {
    private final UniqueIndex<R> rowIndex;
    private final UniqueIndex<Object> columnIndex;
    /**
     * Kept in column-address order: the series at position i backs the column whose index address
     * is i.
     */
    private final Series<R, V>[] series;

    public IndexedDataFrame(Series<R, V>... series) {
        this.series = series;

        // Build row index
        Set<R> rows = new HashSet<>();
        for (Series<R, V> s : series) {
            for (R r : s.keys()) {
                rows.add(r);
            }
        }

        // Build column index
        Object[] columnNames = new Object[series.length];
        for (int i = 0; i < series.length; i++) {
            Series<R, V> s = series[i];
            if (s.getName() != null) {
                columnNames[i] = s.getName();
            } else {
                // An unnamed series is keyed by its Integer position, e.g. the third series
                // without a name gets column key 2.
                columnNames[i] = i;
            }
        }

        this.rowIndex = DefaultUniqueIndex.fromArray(rows.toArray());
        this.columnIndex = DefaultUniqueIndex.fromArray(columnNames);
    }

    /**
     * Nothing checks that the index sizes match the series array, so callers must keep column
     * addresses aligned with series positions.
     */
    public IndexedDataFrame(UniqueIndex<R> rowIndex, UniqueIndex columnIndex, Series<R, V>[] series) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.series = series;
    }

    @Override
    public UniqueIndex<Object> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public Class getRowClass(R rowKey) {
        return null;
    }

    @Override
    public Class getColumnClass(Object columnKey) {
        int columnAddress = columnIndex.getAddress(columnKey);
        // A negative address means the key is not in the column index.
        if (columnAddress >= 0) {
            return series[columnAddress].getType();
        } else {
            throw new IllegalArgumentException("Column not found " + columnKey);
        }
    }

    @Override
    public Series<Object, ?> getRow(Object rowKey) {
        return null;
    }

    @Override
    public Series<R, V> getColumn(Object columnKey) {
        // Returns a view that reads through this frame's cells on each call rather than a copy of
        // the series.
        return new ColumnSeries(columnKey, rowIndex);
    }

    @Override
    public V getValueAt(R rowKey, Object columnKey) {
        int columnAddress = columnIndex.getAddress(columnKey);
        if (columnAddress >= 0) {
            // A row key missing from this series is answered by the series itself. An unknown
            // column key gives null here, whereas getColumnClass throws for it.
            return series[columnAddress].get(rowKey);
        } else {
            return null;
        }
    }

    @Override
    public Iterable<R> rows() {
        return rowIndex.keys();
    }

    @Override
    public Iterable<Object> columns() {
        return columnIndex.keys();
    }

    @Override
    public R getRowKey(int rowAddress) {
        return rowIndex.getKey(rowAddress);
    }

    @Override
    public Object getColumnKey(int columnAddress) {
        return columnIndex.getKey(columnAddress);
    }

    @Override
    public int getRowAddress(R rowKey) {
        return rowIndex.getAddress(rowKey);
    }

    @Override
    public int getColumnAddress(Object columnKey) {
        return columnIndex.getAddress(columnKey);
    }

    @Override
    public int getRowCount() {
        return rowIndex.getSize();
    }

    @Override
    public int getColumnCount() {
        return columnIndex.getSize();
    }

    @Override
    public DataFrame<MultiKey, Object, V> reindexRowsUsingColumns(Object... columns) {
        // Builds one MultiKey per row from that row's values in the given columns, e.g. columns
        // ("city", "year") over a row holding "Oslo" and 2020 give MultiKey["Oslo", 2020]. A
        // column that is not present contributes null.
        MultiKey[] rows = new MultiKey[getRowCount()];
        int r = 0;
        for (R row : rows()) {
            Object[] c = new Object[columns.length];
            int j = 0;
            for (Object column : columns) {
                c[j++] = getValueAt(row, column);
            }

            MultiKey multiKey = new MultiKey(c);
            rows[r++] = multiKey;
        }

        // The new keys follow the rows() iteration order, and ColumnSeries2 relies on address k
        // here naming the same row as address k in the original row index.
        DefaultUniqueIndex<MultiKey> rowIndex = new DefaultUniqueIndex<>(rows);

        // Every existing column is kept, not only the ones used to build the keys, and the new
        // frame shares this frame's column index.
        Series<MultiKey, V>[] series = new Series[getColumnCount()];
        int i = 0;
        for (Object column : columns()) {
            series[i++] = new ColumnSeries2<MultiKey>(column, rowIndex);
        }

        return new IndexedDataFrame<>(rowIndex, columnIndex, series);
    }

    @Override
    public DataFrame join(Series series, Object[] columns) {
        return null;
    }

    /**
     * Column view keyed by this frame's row keys, whose name doubles as the column key for cell
     * lookups.
     */
    public class ColumnSeries extends AbstractSeries<R, V> {
        private Object column;
        private UniqueIndex<R> index;

        private ColumnSeries(Object column, UniqueIndex<R> index) {
            assert column != null;

            this.column = column;
            this.index = index;
        }

        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return getColumnClass(column);
        }

        @Override
        public V get(R key) {
            // Turns the key into an address in its own index, then back into a frame row key, then
            // reads the cell, so an unknown key gives null.
            int address = index.getAddress(key);
            if (address >= 0) {
                R rowKey = IndexedDataFrame.this.rowIndex.getKey(address);
                return getValueAt(rowKey, column);
            }
            return null;
        }

        @Override
        public R getKey(int address) {
            return getRowKey(address);
        }

        @Override
        public int size() {
            return index.getSize();
        }

        @Override
        public int getAddress(R rowKey) {
            return getRowAddress(rowKey);
        }

        @Override
        public Iterable<R> keys() {
            return index.keys();
        }

        @Override
        public <L> Series<L, V> reindex(L... rows) {
            return null;
        }

        @Override
        public Series<R, V> head(int count) {
            return null;
        }

        @Override
        public Series<R, V> tail(int count) {
            return null;
        }
    }

    /**
     * Column view over a different key index, such as MultiKey rows. A lookup key becomes an
     * address in that index, and the frame's row key at the same address supplies the value.
     */
    public class ColumnSeries2<K> extends AbstractSeries<K, V> {
        private Object column;
        private UniqueIndex<K> index;

        private ColumnSeries2(Object column, UniqueIndex<K> index) {
            assert column != null;

            this.column = column;
            this.index = index;
        }
        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return getColumnClass(column);
        }

        @Override
        public V get(K key) {
            int address = index.getAddress(key);
            if (address >= 0) {
                R rowKey = IndexedDataFrame.this.rowIndex.getKey(address);
                return getValueAt(rowKey, column);
            }
            return null;
        }

        @Override
        public K getKey(int address) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int size() {
            return index.getSize();
        }

        @Override
        public int getAddress(K rowKey) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public Iterable<K> keys() {
            return index.keys();
        }

        @Override
        public <L> Series<L, V> reindex(L... rows) {
            return null;
        }

        @Override
        public Series<K, V> head(int count) {
            return null;
        }

        @Override
        public Series<K, V> tail(int count) {
            return null;
        }
    }
}
