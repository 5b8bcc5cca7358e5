/*
 * Presents one column of a matrix as a vector keyed by row keys, passing each read through to the
 * matrix with the column fixed. Size and key order follow the matrix's rows.
 */
package com.daltevex.molap.dataframe.matrix.vector;

import com.daltevex.molap.dataframe.matrix.Matrix;

public class ColumnVector<R, C> implements Vector<R> {
    
    private final Matrix<R, C> matrix;
    private final C column;

    public ColumnVector(Matrix<R, C> matrix, C column) {
        this.matrix = matrix;
        this.column = column;
    }

    public int size() {
        return matrix.getRowCount();
    }

    public R getKey(int index) {
        return matrix.getRowKey(index);
    }

    public boolean isAvailable(R key) {
        return matrix.isAvailable(key, column);
    }

    public double getDouble(R key) {
        return matrix.getDouble(key, column);
    }
}
