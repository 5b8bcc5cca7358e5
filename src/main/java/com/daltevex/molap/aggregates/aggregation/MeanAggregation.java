/*
 * Averages a series in a group as the sum divided by the count from the cuboid's distributive
 * statistics.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>Mean aggregation.</p>
 *
 * <p>Note: the resulting type is always {@link Double}.</p>
 *
 */
public class MeanAggregation extends AbstractAggregation {

  private final Series column;

  public MeanAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return Double.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    DistributiveStatistics distributiveStatistics;
    if (cuboid.getDistributiveStatistics(group, column, null) == null) {
      return null;
    }
    // A zero count gives null instead of dividing, so an empty group has no mean; otherwise, e.g.,
    // a sum of 12 over a count of 4 gives 3. Missing statistics also give null.
    if ((distributiveStatistics = cuboid.getDistributiveStatistics(group, column, null)).getCount() > 0) {
      return distributiveStatistics.getSum() / distributiveStatistics.getCount();
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("Mean(").append(column.getName()).append(")").toString();
  }
}
