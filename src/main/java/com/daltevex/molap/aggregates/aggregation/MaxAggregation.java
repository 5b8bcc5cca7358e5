/*
 * Returns the largest value of a series in a group, read from the cuboid's distributive statistics
 * and typed as the series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>Maximum aggregate</p>
 *
 */
public class MaxAggregation extends AbstractAggregation {

  private final Series column;

  public MaxAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return column.getType();
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    DistributiveStatistics distributiveStatistics;
    // The statistics are looked up once to test for null and again to read the maximum, so a group
    // without statistics yields null.
    if (cuboid.getDistributiveStatistics(group, column, null) == null) {
      return null;
    }
    return (distributiveStatistics = cuboid.getDistributiveStatistics(group, column, null)).getMaximum();
  }

  /**
   * Reads the maximum of a fresh statistics object for the column, not of any cuboid or group.
   */
  public Number getValue() {
    DistributiveStatistics distributiveStatistics = new DistributiveStatistics(column);
    return distributiveStatistics.getMaximum();
  }

  @Override
  public String toString() {
    return new StringBuilder("Max(").append(column.getName()).append(")").toString();
  }
}
