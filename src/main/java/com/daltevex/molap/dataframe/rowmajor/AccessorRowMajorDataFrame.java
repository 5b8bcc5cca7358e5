/*
 * Frame whose cell values come from the column objects themselves: each column computes its value
 * from the row key and reports its own type. Rows can still be added and removed through the
 * inherited list, but cell writes have no effect.
 */
package com.daltevex.molap.dataframe.rowmajor;

public class AccessorRowMajorDataFrame<R, C extends RowMajorDataFrame.Column<R, V>, V> extends AbstractRowMajorDataFrame<R, C, V> {
    public AccessorRowMajorDataFrame(C[] columns) {
        super(columns);

    }

    public Class getColumnClass(C column) {
        return column.getType();
    }

    public V getValueAt(R row, C column) {
        return column.getValue(row);
    }

    public void setValueAt(R row, C column, V value) {
        // Values come from the column accessors; setting is ignored.
    }
}
