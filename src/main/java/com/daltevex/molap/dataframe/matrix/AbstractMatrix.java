/*
 * Supplies shared behaviour for number matrices on top of one primitive accessor: a cell counts as
 * available exactly when its double is not NaN, boxed values come from the same double, and the
 * scalar operations return lazy views that apply the operation on every read. Subclasses provide
 * getDouble and the row and column indexes, and may override availability.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.matrix.vector.ColumnVector;
import com.daltevex.molap.dataframe.matrix.vector.RowVector;
import com.daltevex.molap.dataframe.matrix.vector.Vector;
import com.daltevex.molap.series.Series;

abstract public class AbstractMatrix<R, C> extends AbstractDataFrame<R, C,Number> implements Matrix<R, C>{
    @Override
    public boolean isAvailable(R row, C column) {
        if (!Double.isNaN(getDouble(row, column))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Series<C,?> getRow(R r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Number getValueAt(R row, C column) {
        return getDouble(row, column);
    }

    @Override
    public Class getRowClass(R row) {
        return Number.class;
    }

    @Override
    public Class getColumnClass(C column) {
        return Number.class;
    }

    @Override
    public Vector<C> getRowVector(R row) {
        return new RowVector(this, row);
    }

    @Override
    public Vector<R> getColumnVector(C column) {
        return new ColumnVector(this, column);
    }

    /**
     * The result reads through to this matrix, so later changes here show up in it; nothing is
     * computed until a cell is read.
     */
    @Override
    public Matrix<R, C> scalarPlus(final double scalar) {
        return new OpMatrix(this, new OpMatrix.Op() {
            @Override
            public double op(double x) {
                return x + scalar;
            }
        });
    }

    @Override
    public Matrix<R, C> scalarMult(final double factor) {
        return new OpMatrix(this, new OpMatrix.Op() {
            @Override
            public double op(double x) {
                return x * factor;
            }
        });
    }

    @Override
    public Matrix<R, C> scalarDivide(final double denom) {
        // With denom 0 a cell holding 0 becomes 0 / 0 = NaN and so unavailable, while other finite
        // values become infinities that still count as available.
        return new OpMatrix(this, new OpMatrix.Op() {
            @Override
            public double op(double x) {
                return x / denom;
            }
        });
    }
}
