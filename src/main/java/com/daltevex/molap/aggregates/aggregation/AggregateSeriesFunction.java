package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * <p>Aggregate series function. </p>
 *
 */
public interface AggregateSeriesFunction<T> {

  /**
   * <p>Evaluates aggregate function for a set of rows.</p>
   *
   * @param cuboid cuboid on which the aggregation is performed
   * @param rows the rows of the series
   * @return value
   */
  T aggregate(Cuboid cuboid, Iterable<Object> rows);
}
