package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.matrix.vector.Vector;

/**
 * A data frame of numbers whose cells may be missing. getDouble returns whatever is stored, so
 * callers check isAvailable first.
 */
public interface Matrix<R, C> extends DataFrame<R, C, Number> {
    /**
     * Returns whether the value for a particular row and column is available.
     *
     * @param rRow A given row.
     * @param cColumn A given column.
     * @return True if the value is available, otherwise False.
     */
    boolean isAvailable(R rRow, C cColumn);

    /**
     *
     * @param rRow
     * @param cColumn
     * @return Returns the double value of a particular row. This method doesn't examine availability.
     */
    double getDouble(R rRow, C cColumn);

    Vector<C> getRowVector(R row);

    Vector<R> getColumnVector(C column);

    /**
     * These return matrices with the operation applied to each cell.
     */
    Matrix<R, C> scalarPlus(double scalar);

    Matrix<R, C> scalarMult(double factor);

    Matrix<R, C> scalarDivide(double denom);
}
