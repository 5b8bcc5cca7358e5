/*
 * Snapshots any matrix into dense arrays of values and availability flags, reusing the source's
 * row and column indexes so keys resolve to the same positions. After construction reads never
 * touch the source, so later changes to it are not reflected.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

public class CacheMatrix<R, C> extends AbstractMatrix<R, C> {
    private final double[][] values;
    private final boolean[][] available;
    private final int rowCount;
    private final int columnCount;
    private final UniqueIndex<R> rowIndex;
    private final UniqueIndex<C> columnIndex;

    public CacheMatrix(Matrix<R,C> m) {
        rowCount = m.getRowCount();
        columnCount = m.getColumnCount();

        values = new double[rowCount][columnCount];
        available = new boolean[rowCount][columnCount];

        rowIndex = m.getRowIndex();
        columnIndex = m.getColumnIndex();

        for (int i = 0; i < m.getRowCount(); i++) {
            for (int j = 0; j < m.getColumnCount(); j++) {
                R r = m.getRowKey(i);
                C c = m.getColumnKey(j);
                boolean isAvailable = m.isAvailable(r, c);
                available[i][j] = isAvailable;
                // Unavailable cells keep the array default of 0.0, so getDouble returns 0 there
                // rather than the source's value.
                if (isAvailable) {
                    values[i][j] = m.getDouble(r, c);
                }
            }
        }
    }

    @Override
    public boolean isAvailable(R row, C column) {
        int i = rowIndex.getAddress(row);
        int j = columnIndex.getAddress(column);
        return available[i][j];
    }

    @Override
    public double getDouble(R row, C column) {
        int i = rowIndex.getAddress(row);
        int j = columnIndex.getAddress(column);
        return values[i][j];
    }

    /**
     * Returns the internal array itself, so writes into it change what getDouble returns while the
     * availability flags stay as copied.
     */
    public double[][] getData() {
        return values;
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }
}
