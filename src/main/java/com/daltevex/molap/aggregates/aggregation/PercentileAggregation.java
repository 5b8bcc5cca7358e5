package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

/**
 * <p>The <var>p</var>'th percentile is the value <var>v</var> in the data set such that p% of
 * the data is less than or equal to v.</p>
 *
 * <p>Parameter p is in the range 0 - 100, e.g., 0, 50, 75, 100
 *
 */
public class PercentileAggregation extends AbstractAggregation {

  private final Series column;
  /**
   * On a 0 to 100 scale, so 50 is the median.
   */
  private final double percentile;

  public PercentileAggregation(Series column, double percentile) {
    this.column = column;
    this.percentile = percentile;
  }

  @Override
  public Class getType() {
    return Number.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    UnivariateStatistics univariateStatistics;
    // Null when the cuboid has no univariate statistics for this group.
    if ((univariateStatistics = cuboid.getUnivariateStatistics(group, column)) != null) {
      return univariateStatistics.getPercentile(percentile);
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    // Appending the double gives, for 50 and a column named price, "P50.0(price)".
    return new StringBuilder("P").append(percentile).append("(").append(column.getName()).append(")").toString();
  }
}
