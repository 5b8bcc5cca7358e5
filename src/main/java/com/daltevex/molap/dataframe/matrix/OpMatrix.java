/*
 * Presents another matrix with a per-cell function applied to each value at read time, sharing its
 * indexes; availability is tested on the transformed value, not on the source's.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

public class OpMatrix<R, C> extends AbstractMatrix<R, C> {
    private final Matrix<R, C> matrix;
    private final Op op;

    public interface Op {
        double op(double x);
    }

    public OpMatrix(Matrix<R, C> matrix, Op op) {
        this.matrix = matrix;
        this.op = op;
    }

    /**
     * The function receives the raw double even where the source cell is unavailable.
     */
    @Override
    public double getDouble(R row, C column) {
        return op.op(matrix.getDouble(row, column));
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return matrix.getRowIndex();
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return matrix.getColumnIndex();
    }
}
