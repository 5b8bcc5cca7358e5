/*
 * Computes a per-group sum of one series as a Double by asking the cuboid for the group's
 * distributive statistics, optionally restricted by a row filter, and returning their sum.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class SumAggregation extends AbstractAggregation {

    private final Series column;
    /**
     * Passed unchanged to the cuboid on each compute; null when built with the one-argument
     * constructor.
     */
    private final DistributiveStatistics.RowFilter rowFilter;

    public SumAggregation(Series column) {
        this(column, null);
    }

    public SumAggregation(Series column, DistributiveStatistics.RowFilter rowFilter) {
        this.column = column;
        this.rowFilter = rowFilter;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, column, rowFilter);

        // A group the cuboid returns no statistics for yields null rather than zero.
        if (distributiveStatistics != null) {
            return distributiveStatistics.getSum();
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Sum(" + column.getName() + ")";
    }
}
