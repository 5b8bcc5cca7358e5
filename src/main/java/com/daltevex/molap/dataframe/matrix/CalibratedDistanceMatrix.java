/*
 * Wraps a square distance matrix and scales every read by one factor fixed at construction, chosen
 * so that the average distance becomes fraction * bounds.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.index.UniqueIndex;

public class CalibratedDistanceMatrix<R, C> extends AbstractMatrix<R, C> {
    private Matrix<R, C> matrix;
    private double factor;

    public CalibratedDistanceMatrix(Matrix<R,C> matrix, double fraction, double bounds) {
        super();
        this.matrix = matrix;

        assert matrix.getRowCount() == matrix.getColumnCount();

        double sum = 0;
        long count = 0;
        for (int i = 1; i < matrix.getRowCount(); i++) {
            for (int j = 0; j < i; j++) {
                assert i != j;
                R r = matrix.getRowKey(i);
                C c = matrix.getColumnKey(j);

                if (matrix.isAvailable(r, c)) {
                    double distance = matrix.getDouble(r, c);
                    if (!Double.isNaN(distance) && !Double.isInfinite(distance)) {
                        sum += distance;
                        count++;
                    }
                }
            }
        }

        // Doubling the lower-triangle sum and count and adding n zero diagonal cells averages over
        // the full symmetric matrix; e.g. n = 3 with distances 1, 2, 3 gives 12 / (6 + 3) ≈ 1.33,
        // and fraction 0.5 with bounds 10 then gives factor 5 / 1.33 = 3.75.
        final double avgDistance = (sum + sum) / ((count + count) + matrix.getColumnCount());
        factor = fraction * bounds / avgDistance;
    }

    @Override
    public double getDouble(R row, C column) {
        return matrix.getDouble(row, column) * factor;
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
