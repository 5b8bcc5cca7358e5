package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;

import java.util.Arrays;

/**
 * Distributive statistics plus the order statistics (percentiles, median) of the numeric values of a column over
 * some rows.
 */
public class UnivariateStatistics extends DistributiveStatistics {

    private final double[] values;

    public <R> UnivariateStatistics(Iterable<R> rows, Series<R, ?> column) {
        // Starts at 16 and doubles when full; trimmed to n at the end, so values.length is the
        // number of numeric values.
        double[] values = new double[16];
        int n = 0;
        for (R row : rows) {
            final Object value = column.get(row);
            // Only Numbers are kept; null counts as missing, and any other value is neither
            // counted nor missing.
            if (value instanceof Number) {
                addNumber((Number) value);
                if (n == values.length) {
                    values = Arrays.copyOf(values, 2 * n);
                }
                values[n++] = ((Number) value).doubleValue();
            } else if (value == null) {
                addMissing();
            }
        }
        this.values = Arrays.copyOf(values, n);
    }

    /**
     * Returns the p'th percentile, i.e. the smallest value v such that p% of the values are less than or equal to v.
     *
     * @param p percentage, from 0 (the minimum) to 100 (the maximum)
     * @return the percentile, or null if there are no values
     */
    public Number getPercentile(double p) {
        if (values.length == 0) {
            return null;
        }
        // Nearest rank, clamped to the array bounds: with 10 values and p = 25, ceil(2.5) - 1 = 2,
        // the third smallest; p = 0 gives index 0 and p = 100 gives index 9.
        final int k = Math.max(0, Math.min(values.length - 1, (int) Math.ceil(p / 100 * values.length) - 1));
        // The selector works on a copy, so the stored values stay as they were for later calls.
        return new KthSelector().select(values.clone(), null, k);
    }

    public Number getMedian() {
        return getPercentile(50);
    }
}
