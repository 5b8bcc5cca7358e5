/*
 * Computes a per-group variance as a Double. Without a population series, the cuboid's own
 * variance of the column is returned. With one, the column's sum and uncorrected sum of squares
 * are each divided by the population series' count, giving mean of squares minus squared mean.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class VarianceAggregation extends AbstractAggregation {

    private final Series column;
    private final Series population;

    public VarianceAggregation(Series column) {
        this.column = column;
        this.population = null;
    }

    public VarianceAggregation(Series column, Series population) {
        this.column = column;
        this.population = population;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        final DistributiveStatistics d = cuboid.getDistributiveStatistics(group, column, null);

        if (population != null) {
            final DistributiveStatistics p = cuboid.getDistributiveStatistics(group, population, null);

            // For example, sum 6 and sum of squares 20 over count 4 give mean 1.5 and result 5 -
            // 2.25 = 2.75.
            final double mean = d.getSum() / p.getCount();
            return d.getUncorrectedSumOfSquares() / p.getCount() - mean * mean;
         } else {
            return d.getVariance();
        }
    }

    @Override
    public String toString() {
        return "Variance(" + column.getName() + ")";
    }
}
