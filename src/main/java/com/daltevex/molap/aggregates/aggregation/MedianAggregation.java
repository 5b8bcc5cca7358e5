/*
 * Returns the median of a series in a group from the cuboid's univariate statistics, typed as
 * Number.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>Median aggregation</p>
 *
 */
public class MedianAggregation extends AbstractAggregation {

  private final Series column;

  public MedianAggregation(Series column) {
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
      // Returns null when the cuboid has no univariate statistics for this group and series;
      // otherwise the statistics object computes the median.
      return univariateStatistics.getMedian();
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("Median(").append(column.getName()).append(")").toString();
  }
}
