/*
 * Counts a series within a group using the cuboid's distributive statistics for that series,
 * reported as Long.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>Count aggregation.</p>
 *
 */
public class CountAggregation extends AbstractAggregation {

  private final Series column;

  public CountAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return Long.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    DistributiveStatistics distributiveStatistics;
    // The count comes from the statistics object; when the cuboid has no statistics for this group
    // and series, the result is null rather than zero.
    if ((distributiveStatistics = cuboid.getDistributiveStatistics(group, column, null)) != null) {
      return distributiveStatistics.getCount();
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("Count(").append(column.getName()).append(")").toString();
  }
}
