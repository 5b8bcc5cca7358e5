package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Lazy per-column z-score view that uses the column average and standard deviation from the stat
 * matrix.
 */
public class NormalizedMatrix<R, C> extends AbstractMatrix<R, C> {
    private final Matrix<R, C> matrix;
    private final StatMatrix<R, C> stat;
    private final double stddevTime;

    /**
     * Creates a new normalized matrix based on the argument matrix and wrapping it.
     *
     * @param matrix The original un-normalized matrix.
     * @param stat The stat matrix.
     */
    public NormalizedMatrix(Matrix<R,C> matrix, StatMatrix<R,C> stat) {
        this(matrix, stat, 1);
    }

    /**
     * Creates a new normalized matrix based on the argument matrix and wrapping it.
     *
     * @param matrix The original un-normalized matrix.
     * @param stat The stat matrix.
     * @param stddevTime
     */
    public NormalizedMatrix(Matrix<R,C> matrix, StatMatrix<R,C> stat, double stddevTime) {
        super();
        this.matrix = matrix;
        this.stat = stat;
        this.stddevTime = stddevTime;
    }

    @Override
    public boolean isAvailable(R row, C column) {
        // Availability comes from the wrapped matrix, not from a NaN test on the normalized value.
        return matrix.isAvailable(row, column);
    }

    @Override
    public double getDouble(R row, C column) {
        // With x = 12, an average of 10 and a deviation of 2, stddevTime 1 gives 1.0 and
        // stddevTime 2 gives 0.5. A zero deviation divides by zero.
        return (matrix.getDouble(row, column) - stat.getDouble(StatMatrix.Type.Avg, column)) / (stddevTime * stat.getDouble(StatMatrix.Type.StdDev, column));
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
