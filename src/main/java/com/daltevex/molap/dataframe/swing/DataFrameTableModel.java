/*
 * Presents a DataFrame to Swing tables: each table row and column position is turned into the
 * frame's key at that position, and the value is read from the frame. A listener registered on the
 * frame turns every frame change into a table event, so attached views refresh their cells or
 * rebuild their columns.
 */
package com.daltevex.molap.dataframe.swing;

import com.daltevex.data.table.AbstractTableModel;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

/**
 * A table model for a data frame.
 */
@SuppressWarnings("serial")
public class DataFrameTableModel extends AbstractTableModel {

    /**
     * The data frame.
     */
    private final DataFrame dataFrame;

    /**
     * Held in a field so it lives as long as this model. A structure change makes the table reread
     * its columns, and any other change makes it reread only its cell values.
     */
    private final DataFrameListener dataFrameListener = new DataFrameListener() {

        @Override
        public void dataFrameChanged(DataFrameEvent event) {
            if (event.isStructureChanged()) {
                DataFrameTableModel.this.fireTableStructureChanged();
            } else {
                DataFrameTableModel.this.fireTableDataChanged();
            }
        }
    };

    public DataFrameTableModel(DataFrame dataFrame) {
        super();
        this.dataFrame = dataFrame;
        dataFrame.addWeakDataFrameListener(dataFrameListener);
    }

    @Override
    public String getColumnName(int column) {
        Object columnKey = dataFrame.getColumnKey(column);
        return (columnKey != null) ? columnKey.toString() : null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return dataFrame.getColumnClass(dataFrame.getColumnKey(columnIndex));
    }

    @Override
    public int getRowCount() {
        return dataFrame.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return dataFrame.getValueAt(dataFrame.getRowKey(rowIndex), dataFrame.getColumnKey(columnIndex));
    }

}
