/*
 * Snapshots a square distance matrix by storing only the cells below the diagonal in a flat array,
 * so cell (i, j) and cell (j, i) read the same slot and the diagonal always reads as 0 and
 * available. The constructor copies each lower-triangle value and its availability from the source
 * and reuses the source's indexes. Reads map keys to positions and positions to one slot.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

public class CacheDistanceMatrix<R, C> extends AbstractMatrix<R, C> {
    private final double[] values;
    private final boolean[] available;
    private final Object[] columnNames;
    private final int rowCount;
    private final int columnCount;
    private final UniqueIndex<R> rowIndex;
    private final UniqueIndex<C> columnIndex;

    public CacheDistanceMatrix(Matrix<R,C> m) {
        columnCount = m.getColumnCount();
        rowCount = m.getRowCount();
        assert columnCount == rowCount;

        // An n by n matrix has n * n - n off-diagonal cells and half of them are kept, e.g. 6
        // slots for n = 4.
        values = new double[(columnCount * rowCount - columnCount) / 2];
        available = new boolean[(columnCount * rowCount - columnCount) / 2];
        columnNames = new Object[columnCount];


        for (int j = 0; j < m.getColumnCount(); j++) {
            columnNames[j] = m.getColumnName(m.getColumnKey(j));
        }

        for (int i = 1; i < m.getRowCount(); i++) {
            for (int j = 0; j < i; j++) {
                assert i != j;
                R r = m.getRowKey(i);
                C c = m.getColumnKey(j);
                if (m.isAvailable(r, c)) {
                    values[pairIndex(i, j)] = m.getDouble(r, c);
                    available[pairIndex(i, j)] = true;
                } else {
                    available[pairIndex(i, j)] = false;
                }
            }
        }

        rowIndex = m.getRowIndex();
        columnIndex = m.getColumnIndex();
    }

    @Override
    public boolean isAvailable(R row, C column) {
        int i = rowIndex.getAddress(row);
        int j = columnIndex.getAddress(column);
        // Positions, not keys, decide the diagonal: it is any cell whose row and column sit at the
        // same address in their indexes.
        if (i == j) {
            return true;
        } else {
            return available[pairIndex(i, j)];
        }
    }

    @Override
    public double getDouble(R row, C column) {
        int i = rowIndex.getAddress(row);
        int j = columnIndex.getAddress(column);
        if (i == j) {
            return 0;
        }
        return values[pairIndex(i,j)];
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }

    /**
     * Counts the pairs whose smaller position is lower, then adds the offset of the larger one;
     * for n = 4 the pairs (1,0), (2,0), (3,0), (2,1), (3,1), (3,2) map to 0 through 5. Equal
     * positions give -1, which the callers here never use because they handle the diagonal first.
     */
    private int pairIndex(int i, int j) {
        if (i < j) {
            return i * (columnCount - 1) - (i - 1) * (i - 1 + 1) / 2 + j - i - 1;
        } else if (j < i) {
            return j * (columnCount - 1) - (j - 1) * (j - 1 + 1) / 2 + i - j - 1;
        } else {
            return -1;
        }
    }
}
