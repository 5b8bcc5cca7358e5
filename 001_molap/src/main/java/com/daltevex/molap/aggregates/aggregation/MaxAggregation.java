package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class MaxAggregation extends AbstractAggregation {

    private final Series column;

    public MaxAggregation(Series column) {
        this.column = column;
    }

    @Override
    public Class getType() {
        return Number.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, column);

        return distributiveStatistics.getMaximum();
    }

    public Number getValue() {
        DistributiveStatistics distributiveStatistics = new DistributiveStatistics(column);

        return distributiveStatistics.getMaximum();
    }

    @Override
    public String toString() {
        return "Max(" + column.getName() + ")";
    }
}
