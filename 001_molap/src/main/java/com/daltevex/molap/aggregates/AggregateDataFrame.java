package com.daltevex.molap.aggregates;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

public interface AggregateDataFrame<C> extends DataFrame<Group, String, Object> {

    Cuboid getCuboid();

    AggregateDataFrame<C> drillDown(C... columns);

    AggregateDataFrame<C> drillUp();

    AggregateDataFrame<C> order(Aggregation... aggregations);

    AggregateDataFrame<C> pivot(Aggregation aggregation);

    AggregateDataFrame<C> on(Cuboid... cuboids);

}
