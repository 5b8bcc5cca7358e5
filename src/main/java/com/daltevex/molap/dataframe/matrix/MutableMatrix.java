/*
 * Extends a matrix with writing a double at a row and column.
 */
package com.daltevex.molap.dataframe.matrix;

public interface MutableMatrix<R, C> extends Matrix<R, C> {
    public void setDouble(R rRow, C cColumn, double value);
}
