/*
 * Adapts a Swing TableModel into a mutable data frame whose row keys are the model's row numbers
 * and whose column keys are the model's column names. Reads and writes go straight to the model
 * after a column name is turned into a column number through a cached column index. Both indexes
 * are built lazily on first use and dropped whenever the model reports any change, after which
 * this frame's listeners are notified. Column series returned by getColumn are live views that
 * read through this frame on each call.
 */
package com.daltevex.molap.dataframe.swing;

import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableModelDataFrame extends AbstractMutableDataFrame<Integer, String, Object> {

    private final TableModel tableModel;
    /**
     * Cached indexes. Null means not yet built or cleared by a model change, and the getters below
     * rebuild them.
     */
    private UniqueIndex<Integer> rowIndex = null;
    private UniqueIndex<String> columnIndex = null;

    public TableModelDataFrame(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Every TableModelEvent, whatever rows or columns it names, clears both caches, so
                // the next lookup rereads the model's row count and column names.
                rowIndex = null;
                columnIndex = null;
                notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public Class getRowClass(Integer row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(String column) {
        return tableModel.getColumnClass(getColumnIndex().getAddress(column));
    }

    @Override
    public Object getValueAt(Integer row, String column) {
        // The row key is passed unchanged as the model's row number; only the column name needs
        // translating.
        return tableModel.getValueAt(row, getColumnIndex().getAddress(column));
    }

    @Override
    public void setValueAt(Integer row, String column, Object value) {
        tableModel.setValueAt(value, row, getColumnIndex().getAddress(column));
    }

    @Override
    public Series<String, ?> getRow(Integer row) {
        return null;
    }

    @Override
    public Series<Integer, Object> getColumn(String column) {
        return new ColumnSeries(column);
    }

    @Override
    public Iterable<Integer> rows() {
        return getRowIndex().keys();
    }

    @Override
    public Iterable<String> columns() {
        return getColumnIndex().keys();
    }

    @Override
    public Integer getRowKey(int index) {
        return getRowIndex().getKey(index);
    }

    @Override
    public String getColumnKey(int index) {
        return getColumnIndex().getKey(index);
    }

    @Override
    public int getRowAddress(Integer row) {
        return getRowIndex().getAddress(row);
    }

    @Override
    public int getColumnAddress(String column) {
        return getColumnIndex().getAddress(column);
    }

    @Override
    public int getRowCount() {
        // Counts come straight from the model, not from the cached indexes.
        return tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public DataFrame join(Series series, String[] columns) {
        return null;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            // The bounds are the first and last row numbers; with zero rows they are 0 and -1.
            rowIndex = new IntegerRangeUniqueIndex(0, tableModel.getRowCount() - 1);
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            // Position c holds the name of model column c, so looking up a name returns the model
            // column number used by getValueAt and setValueAt.
            String[] names = new String[tableModel.getColumnCount()];
            for (int c = 0; c < tableModel.getColumnCount(); c++) {
                names[c] = tableModel.getColumnName(c);
            }
            columnIndex = new DefaultUniqueIndex<String>(names);
        }
        return columnIndex;
    }

    /**
     * Live view of one column. Its name, type, values and keys are fetched through the enclosing
     * frame on each call, so it follows later model changes.
     */
    private class ColumnSeries extends AbstractSeries<Integer, Object> {

        private final String column;

        private ColumnSeries(String column) {
            assert column != null;
            this.column = column;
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
        public Object get(Integer key) {
            return getValueAt(key, column);
        }

        @Override
        public Integer getKey(int i) {
            return getRowKey(i);
        }

        @Override
        public int size() {
            return getRowCount();
        }

        @Override
        public int getAddress(Integer key) {
            return getRowAddress(key);
        }

        @Override
        public Iterable<Integer> keys() {
            return rows();
        }

        @Override
        public <L> Series<L, Object> reindex(L... keys) {
            return null;
        }

        @Override
        public Series<Integer, Object> head(int count) {
            return null;
        }

        @Override
        public Series<Integer, Object> tail(int count) {
            return null;
        }
    }
}
