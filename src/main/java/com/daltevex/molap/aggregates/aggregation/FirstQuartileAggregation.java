/*
 * Returns the 25th percentile of a series in a group from the cuboid's univariate statistics.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>25th percentile</p>
 *
 */
public class FirstQuartileAggregation extends AbstractAggregation {

  private final Series column;

  public FirstQuartileAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return Number.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    UnivariateStatistics univariateStatistics;
    if ((univariateStatistics = cuboid.getUnivariateStatistics(group, column)) != null) {
      // Follows the same path as the percentile aggregation with p fixed at 25; with no statistics
      // for the group, the result is null. The name reads Q1(column).
      return univariateStatistics.getPercentile(25);
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("Q1(").append(column.getName()).append(")").toString();
  }
}
