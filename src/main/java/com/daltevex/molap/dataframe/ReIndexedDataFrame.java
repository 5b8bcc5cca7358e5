/*
 * Presents a source data frame under row and column keys that a recipe builds, mapping each lookup
 * on this view back to a source key. A view row key is turned into its address in the recipe's row
 * index, and the source row key at that same address is used. A view column key is used as is when
 * the source has it, and otherwise goes through the same address mapping. Both indexes are built
 * on first use and cached, and any change reported by the source clears them and passes a change
 * event on to this view's listeners. Writes go to the source, which must then be a
 * MutableDataFrame.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

/**
 * A view of a data frame under new row and column keys, which a recipe gives. A row is taken from the source row at
 * the same address; a column from the source column with the same key, else from the one at the same address.
 */
public class ReIndexedDataFrame<R, C, V> extends AbstractMutableDataFrame<R, C, V> {
    private UniqueIndex<C> columnIndex;
    private UniqueIndex<R> rowIndex;
    /**
     * Typed with Object keys because source keys reach it both as view keys that matched and as
     * keys read back from the source.
     */
    private final DataFrame<Object, Object, V> dataFrame;
    private final com.daltevex.molap.dataframe.ReIndexRecipe<R, C> recipe;
    /**
     * Held in a field so the view keeps a reference to it for its own lifetime, since the source
     * is only given it through addWeakDataFrameListener.
     */
    private final DataFrameListener<Object, Object> dataFrameListener = new DataFrameListener<Object, Object>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<Object, Object> event) {
            // Drop the cached indexes so they are rebuilt on next access
            rowIndex = null;
            columnIndex = null;
            // Sent only after both caches are cleared, so a listener that reads this view in
            // response gets indexes rebuilt from the recipe.
            notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
        }
    };


    public ReIndexedDataFrame(DataFrame<?, ?, V> dataFrame, com.daltevex.molap.dataframe.ReIndexRecipe<R, C> recipe) {
        this.dataFrame = (DataFrame<Object, Object, V>) dataFrame;
        this.recipe = recipe;

        this.dataFrame.addWeakDataFrameListener(dataFrameListener);
    }

    /**
     * Resolves a view column to a source column key, or null when neither rule applies. With
     * source columns a, b and view columns b, x: b matches by key and stays b, while x is at view
     * address 1 and maps to the source column at address 1, which is b. A key the source has wins
     * even if the view's own index lacks it.
     */
    private Object sourceColumn(C column) {
        if (dataFrame.getColumnIndex().contains(column)) {
            return column;
        }
        int c = getColumnIndex().getAddress(column);
        return c >= 0 ? dataFrame.getColumnKey(c) : null;
    }

    @Override
    public Class getRowClass(R row) {
        // The row's view address is used directly as a source row address, so view row n reads
        // source row n.
        return dataFrame.getRowClass(dataFrame.getRowKey(getRowIndex().getAddress(row)));
    }

    @Override
    public Class getColumnClass(C column) {
        return dataFrame.getColumnClass(sourceColumn(column));
    }

    @Override
    public V getValueAt(R row, C column) {
        // Both addresses act as guards, so a row or column key outside the view gives null instead
        // of a source lookup.
        Integer r = getRowIndex().getAddress(row);
        Integer c = getColumnIndex().getAddress(column);

        if (r >= 0 && c >= 0) {
            return dataFrame.getValueAt(dataFrame.getRowKey(r), sourceColumn(column));
        } else {
            return null;
        }
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return null;
    }

    @Override
    public Series<R, V> getColumn(C column) {
        // A new series is made on each call, and it resolves its source column once, when it is
        // made.
        return new ColumnSeries(column);
    }

    /**
     * Throws ClassCastException if the source frame is not a MutableDataFrame.
     */
    @Override
    public void setValueAt(R row, C column, V value) {
        ((MutableDataFrame<Object, Object, V>) dataFrame).setValueAt(dataFrame.getRowKey(getRowIndex().getAddress(row)), sourceColumn(column), value);
    }

    @Override
    public Iterable<R> rows() {
        return getRowIndex().keys();
    }

    @Override
    public Iterable<C> columns() {
        return getColumnIndex().keys();
    }

    @Override
    public R getRowKey(int index) {
        return getRowIndex().getKey(index);
    }

    @Override
    public C getColumnKey(int index) {
        return getColumnIndex().getKey(index);
    }

    @Override
    public int getRowAddress(R row) {
        return getRowIndex().getAddress(row);
    }

    @Override
    public int getColumnAddress(C column) {
        return getColumnIndex().getAddress(column);
    }

    @Override
    public int getRowCount() {
        return getRowIndex().getSize();
    }

    @Override
    public int getColumnCount() {
        return getColumnIndex().getSize();
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }


    @Override
    public UniqueIndex<R> getRowIndex() {
        // Built from the recipe only when the cache is null, which happens on first use and after
        // each source change.
        if (rowIndex == null) {
            rowIndex = recipe.buildRowIndex();
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe.buildColumnIndex();
        }

        assert columnIndex != null;
        return columnIndex;
    }

    /**
     * One view column read through the source. The source column series is fixed at construction,
     * but row lookups go through the outer frame's current row index each time. When the column
     * resolves to no source column, s is null and get and getType return null.
     */
    private class ColumnSeries extends AbstractSeries<R, V> {
        private final C column;
        private final Series<Object, V> s;

        private ColumnSeries(C column) {
            assert column != null;
            this.column = column;
            Object source = sourceColumn(column);
            if (source != null) {
                s = dataFrame.getColumn(source);
            } else {
                s = null;
            }
        }

        @Override
        public Object getName() {
            return column;
        }

        @Override
        public Class getType() {
            return s != null ? s.getType() : null;
        }

        @Override
        public V get(R key) {
            Integer r = getRowIndex().getAddress(key);
            if (r >= 0 && s != null) {
                // Maps the view row to the source row key at the same address before reading the
                // source column.
                return s.get(dataFrame.getRowKey(r));
            }
            return null;
        }

        @Override
        public R getKey(int i) {
            // Key, size, address and key iteration all delegate to the outer frame, so the series
            // follows its current rows.
            return getRowKey(i);
        }

        @Override
        public int size() {
            return getRowCount();
        }

        @Override
        public int getAddress(R key) {
            return getRowAddress(key);
        }

        @Override
        public Iterable<R> keys() {
            return rows();
        }

        @Override
        public <L> Series<L, V> reindex(L... keys) {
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

        /**
         * Equality adds the column key to what AbstractSeries.equals compares, and hashCode folds
         * that key in the same way.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!super.equals(o))
                return false;

            ColumnSeries that = (ColumnSeries) o;

            if (!column.equals(that.column))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + column.hashCode();
            return result;
        }
    }

    /**
     * The same as the top-level {@link com.daltevex.molap.dataframe.ReIndexRecipe}.
     */
    public interface ReIndexRecipe<R, C> extends com.daltevex.molap.dataframe.ReIndexRecipe<R, C> {
    }
}
