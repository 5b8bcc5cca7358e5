/*
 * Computes per-column mean and population standard deviation of a source matrix and exposes them
 * as a two-row matrix with rows Avg and StdDev and the source's columns. All the work happens in
 * the constructor, in two passes over the available cells, and the results are cached in arrays
 * indexed by column position. Later reads only look up those arrays, so changes to the source
 * after construction are not reflected.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class StatMatrix<R, C> extends AbstractMatrix<StatMatrix.Type, C> {
    
    /**
     * Row keys of this matrix, in declaration order, which is also their order in rowIndex.
     */
    public enum Type {
        Avg, StdDev
    }
    
    private DefaultUniqueIndex<Type> rowIndex = new DefaultUniqueIndex<Type>(Type.values());
    private final double[] avgs;
    private final double[] stdDevs;
    private final double[] counts;
    /**
     * Source matrix, kept only to resolve column keys to array positions and to share its column
     * index.
     */
    private final Matrix<R, C> matrix;
    
    public StatMatrix(Matrix<R, C> matrixModel) {
        this.matrix = matrixModel;
        this.avgs = new double[matrixModel.getColumnCount()];
        this.stdDevs = new double[matrixModel.getColumnCount()];
        this.counts = new double[matrixModel.getColumnCount()];
        for (int j = 0; j < matrixModel.getColumnCount(); j++) {
            avgs[j] = 0;
            stdDevs[j] = 0;
            counts[j] = 0;
        }
        // First pass sums each column's available cells and counts them; unavailable cells are
        // skipped rather than counted as zero.
        for (int i = 0; i < matrixModel.getRowCount(); i++) {
            for (int j = 0; j < matrixModel.getColumnCount(); j++) {
                R row = matrixModel.getRowKey(i);
                C column = matrixModel.getColumnKey(j);
                if (matrixModel.isAvailable(row, column)) {
                    double v = matrixModel.getDouble(row, column);
                    avgs[j] += v;
                    counts[j] += 1;
                }
            }
        }

        // Turns sums into means; a column with no available cells has count 0, so its mean becomes
        // NaN.
        for (int j = 0; j < matrixModel.getColumnCount(); j++) {
            avgs[j] /= counts[j];
        }

        // Second pass needs the finished means, so it cannot be merged with the first; it sums
        // squared deviations over the same available cells.
        for (int j = 0; j < matrixModel.getColumnCount(); j++) {
            double stdDev = 0;
            for (int i = 0; i < matrixModel.getRowCount(); i++) {
                R row = matrixModel.getRowKey(i);
                C column = matrixModel.getColumnKey(j);
                if (matrixModel.isAvailable(row, column)) {
                    double v = matrixModel.getDouble(row, column);
                    stdDev += Math.pow(v - avgs[j], 2);
                }
            }
            stdDevs[j] = stdDev;
        }

        // Divides by the count, not count minus one, giving the population deviation: values 2 and
        // 4 give mean 3, squared deviations 1 + 1 = 2, 2 / 2 = 1, sqrt 1.
        for (int j = 0; j < matrixModel.getColumnCount(); j++) {
            stdDevs[j] = Math.sqrt(stdDevs[j] / counts[j]);
        }
    }

    /**
     * The arrays were filled by position j of getColumnKey(j), so the source's column address
     * picks the matching entry.
     */
    public double getDouble(Type row, C column) {
        int columnAddress = matrix.getColumnAddress(column);
        switch (row) {
            case Avg:
                return avgs[columnAddress];
            case StdDev:
                return stdDevs[columnAddress];
            default:
                throw new UnsupportedOperationException();
        }
    }

    public UniqueIndex<Type> getRowIndex() {
        return rowIndex;
    }

    public UniqueIndex<C> getColumnIndex() {
        return matrix.getColumnIndex();
    }
}
