/*
 * Exposes cells computed by column objects: each read asks the column for its value at the row,
 * each column reports its own type, and rows stay fixed at construction.
 */
package com.daltevex.molap.dataframe.columnmajor;

public class AccessorColumnMajorDataFrame<R, C extends ColumnMajorDataFrame.Column<R, V>, V> extends AbstractColumnMajorDataFrame<R, C, V> {
    public AccessorColumnMajorDataFrame(R... rows) {
        super(rows);
    }

    @Override
    public Class getColumnClass(C column) {
        return column.getType();
    }

    @Override
    public V getValueAt(R row, C column) {
        return column.getValue(row);
    }

    @Override
    public void setValueAt(R row, C column, V value) {
    }
}
