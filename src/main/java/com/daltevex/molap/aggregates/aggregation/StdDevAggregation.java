/*
 * Computes a per-group standard deviation as a Double. With one series, the deviation comes
 * straight from the cuboid's distributive statistics. With three series, the first holds squared
 * values, the second sums and the third counts, and the result is the root of mean square minus
 * squared mean.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class StdDevAggregation extends AbstractAggregation {

    private final Series column;
    private final Series sum;
    private final Series count;

    public StdDevAggregation(Series column) {
        this.column = column;
        this.sum = null;
        this.count = null;
    }

    public StdDevAggregation(Series uncorrectedSumOfSquares, Series sum, Series count) {
        this.column = uncorrectedSumOfSquares;
        this.sum = sum;
        this.count = count;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics d = cuboid.getDistributiveStatistics(group, column, null);

        if (count != null) {
            final DistributiveStatistics p = cuboid.getDistributiveStatistics(group, count, null);
            final DistributiveStatistics s = cuboid.getDistributiveStatistics(group, sum, null);

            // Both divisions use the summed count series, e.g. sum of squares 50, sum 10 and count
            // 4 give mean 2.5 and variance 12.5 - 6.25 = 6.25, so the result is 2.5.
            final Double mean = s.getSum() / p.getSum();
            final double variance = d.getSum() / p.getSum() - mean*mean;

            return Math.sqrt(variance);
        } else {
            return d.getStandardDeviation();
        }
    }

    @Override
    public String toString() {
        return "StdDev(" + column.getName() + ")";
    }
}
