package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * <p>Aggregations are either measures (sum, count, etc.)
 * or other (constant, projected, composite, etc.).</p>
 *
 */
public interface Aggregation<T> {

  Aggregation as(String alias);

  String getName();

  Class getType();

  T compute(Cuboid cuboid, Group group);

  Aggregation add(Aggregation aggregation);

  Aggregation substract(Aggregation aggregation);

  Aggregation multiply(Aggregation aggregation);

  Aggregation divide(Aggregation aggregation);

  Aggregation min(Aggregation aggregation);

  Aggregation max(Aggregation aggregation);
}
