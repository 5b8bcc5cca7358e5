/*
 * Exposes the cuboid's whole distributive statistics object for a series in a group, so callers
 * can read several figures from one value.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>Distributive statistics</p>
 *
 */
public class DistributiveStatisticsAggregation extends AbstractAggregation {

  private final Series column;

  public DistributiveStatisticsAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return DistributiveStatistics.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    // Returns null when the cuboid holds no statistics for the group.
    return cuboid.getDistributiveStatistics(group, column, null);
  }

  /**
   * Builds a fresh statistics object for the column, tied to no cuboid or group.
   */
  public DistributiveStatistics getValue() {
    return new DistributiveStatistics(column);
  }

  @Override
  public String toString() {
    return new StringBuilder("DistributiveStatistics(").append(column.getName()).append(")").toString();
  }
}
