/*
 * Precomputes each source column's mean and root sum of squared deviations over its available
 * cells, then works out one Pearson correlation per read. Both the rows and the columns of this
 * matrix are the source's columns, so the source's column index serves as both indexes. Each read
 * scans every source row where both columns are available.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Creates a column x column matrix with the correlation between the columns of the argument matrix.
 */
public class ColumnCorrelationMatrix<R, C> extends AbstractMatrix<C, C> {
    private final Matrix<R, C> matrix;
    private final double[] means;
    private final double[] stdDevs;
    private final double[] sums;
    private final int[] counts;

    public ColumnCorrelationMatrix(Matrix<R, C> matrix) {
        this.matrix = matrix;
        means = new double[this.matrix.getColumnCount()];
        stdDevs = new double[this.matrix.getColumnCount()];
        sums = new double[this.matrix.getColumnCount()];
        counts = new int[this.matrix.getColumnCount()];

        for (int i = 0; i < this.matrix.getColumnCount(); i++) {
            means[i] = 0;
            stdDevs[i] = 0;
            sums[i] = 0;
            counts[i] = 0;
        }

        for (int j = 0; j < this.matrix.getColumnCount(); j++) {
            for (int i = 0; i < this.matrix.getRowCount(); i++) {
                R r = matrix.getRowKey(i);
                C c = matrix.getColumnKey(j);
                if (this.matrix.isAvailable(r, c)) {
                    counts[j]++;
                    sums[j] += this.matrix.getDouble(r, c);
                }
            }
            // A column with no available cells gives 0 / 0 = NaN here, which makes every
            // correlation involving it NaN and so unavailable.
            means[j] = sums[j] / counts[j];
        }

        for (int j = 0; j < this.matrix.getColumnCount(); j++) {
            for (int i = 0; i < this.matrix.getRowCount(); i++) {
                R r = matrix.getRowKey(i);
                C c = matrix.getColumnKey(j);
                if (this.matrix.isAvailable(r, c)) {
                    double delta = this.matrix.getDouble(r, c) - means[j];
                    stdDevs[j] += delta * delta;
                }
            }
            // Left undivided by the count, as is the cross-product sum in getDouble, so both
            // missing scale factors cancel in the ratio.
            stdDevs[j] = Math.sqrt(stdDevs[j]);
        }
    }


    @Override
    public double getDouble(C rRow, C cColumn) {
        double correlation = 0;

        final int i = matrix.getColumnAddress(rRow);
        final int j = matrix.getColumnAddress(cColumn);

        for (int rowIndex = 0; rowIndex < matrix.getRowCount(); rowIndex++) {
            R r = matrix.getRowKey(rowIndex);
            if (matrix.isAvailable(r, rRow) && matrix.isAvailable(r, cColumn)) {
                final double value1 = (matrix.getDouble(r, rRow) - means[i]);
                final double value2 = (matrix.getDouble(r, cColumn) - means[j]);
                final double value = value1 * value2;
                correlation += value;
            }
        }
        // E.g. columns 1, 2, 3 and 2, 4, 6 have means 2 and 4, cross products summing to 4 and
        // root sums sqrt(2) and sqrt(8), giving 4 / 4 = 1.
        final double v = correlation / (stdDevs[i] * stdDevs[j]);
        correlation = v;
        if (correlation > 1) {
            correlation = 1;
        }
        if (correlation < -1) {
            correlation = -1;
        }
        return correlation;
    }

    @Override
    public UniqueIndex<C> getRowIndex() {
        return matrix.getColumnIndex();
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return matrix.getColumnIndex();
    }
}
