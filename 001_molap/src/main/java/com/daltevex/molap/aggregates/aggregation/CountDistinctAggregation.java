package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

public class CountDistinctAggregation extends AbstractAggregation {

    private final Series column;

    public CountDistinctAggregation(Series column) {
        this.column = column;
    }

    @Override
   public Class getType() {
       return Integer.class;
   }

   @Override
    public Object compute(Cuboid cuboid, Group group) {
        Set<Object> distinct = cuboid.getDistinct(group, column);
        if (distinct != null) {
            return distinct.contains(null) ? distinct.size() - 1 : distinct.size();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CountDistinct(" + column.getName() + ")";
    }
}
