/*
 * Holds a fixed-size grid of doubles addressed directly by integer row and column keys, which
 * serve as array positions. Every cell starts at 0.0 and so counts as available. Storing NaN is
 * the way to make a cell unavailable, since availability comes from the inherited NaN test.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class SimpleMutableMatrix extends AbstractMatrix<Integer, Integer> implements MutableMatrix<Integer, Integer> {
    private final double[][] values;
    private final boolean[][] available;
    private final Object[] columnNames;
    private final int rowCount;
    private final int columnCount;
    private final UniqueIndex<Integer> rowIndex;
    private final UniqueIndex<Integer> columnIndex;

    public SimpleMutableMatrix(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;

        values = new double[rowCount][columnCount];
        available = new boolean[rowCount][columnCount];
        columnNames = new Object[columnCount];

        rowIndex = new IntegerRangeUniqueIndex(0, rowCount - 1);
        columnIndex = new IntegerRangeUniqueIndex(0, columnCount - 1);
    }

    @Override
    public double getDouble(Integer row, Integer column) {
        // A null key fails on unboxing, and a key outside the grid throws
        // ArrayIndexOutOfBoundsException.
        return values[row][column];
    }

    @Override
    public void setDouble(Integer row, Integer column, double value) {
        values[row][column] = value;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<Integer> getColumnIndex() {
        return columnIndex;
    }
}
