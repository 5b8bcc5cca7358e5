/*
 * Presents a data frame of numbers as a read-only Apache Commons Math real matrix, so the
 * library's linear algebra operations can run over it without copying. Each entry is read by
 * turning the row and column positions into keys and asking the data frame, and a missing value
 * becomes NaN. Results and copies are built as dense array-backed matrices.
 */
package com.daltevex.molap.dataframe.math;

import com.daltevex.molap.dataframe.DataFrame;

import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.linear.AbstractRealMatrix;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class DataFrameRealMatrix<R, C> extends AbstractRealMatrix {
    private final DataFrame<R, C, Number> dataFrame;

    public DataFrameRealMatrix(DataFrame<R, C, Number> dataFrame) {
        this.dataFrame = dataFrame;
    }

    @Override
    public int getRowDimension() {
        return dataFrame.getRowCount();
    }

    @Override
    public int getColumnDimension() {
        return dataFrame.getColumnCount();
    }

    @Override
    public RealMatrix createMatrix(int rowDimension, int columnDimension) throws NotStrictlyPositiveException {
        return new Array2DRowRealMatrix(rowDimension, columnDimension);
    }

    @Override
    public RealMatrix copy() {
        // getData fills a new array entry by entry through getEntry, so the copy is detached from
        // the data frame and writable.
        return new Array2DRowRealMatrix(getData());
    }

    @Override
    public double getEntry(int row, int column) throws OutOfRangeException {
        Number n = dataFrame.getValueAt(dataFrame.getRowKey(row), dataFrame.getColumnKey(column));
        if (n != null) {
            return n.doubleValue();
        } else {
            return Double.NaN;
        }
    }

    @Override
    public void setEntry(int row, int column, double value) throws OutOfRangeException {
        // Not supported
    }

}
