package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

public interface Aggregation {

    Aggregation as(String name);

    String getName();

    Class getType();

    Object compute(Cuboid cuboid, Group group);

    Aggregation dividedBy(Aggregation aggregation);

    Aggregation stdDevBy(Aggregation aggregation);

}
