package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

public class SumAggregation extends AbstractAggregation {

    private final Series column;

    public SumAggregation(Series column) {
        this.column = column;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Object compute(Cuboid cuboid, Group group) {
        DistributiveStatistics distributiveStatistics = cuboid.getDistributiveStatistics(group, column);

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
