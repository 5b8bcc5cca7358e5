/*
 * Returns the whole UnivariateStatistics built from one series over a group's rows in a cuboid,
 * rather than a single number, so callers can query it themselves.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnivariateStatisticsAggregation extends AbstractAggregation {

  private final Series column;

  public UnivariateStatisticsAggregation(@NotNull final Series column) {
    this.column = column;
  }

  @NotNull
  @Override
  public Class getType() {
    // Matches the object compute returns.
    return UnivariateStatistics.class;
  }

  @Nullable
  @Override
  public Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group) {
    final Iterable rows;
    // When getRows gives null, no statistics object is created and the aggregate is null.
    if ((rows = cuboid.getRows(group)) != null) {
      return new UnivariateStatistics(rows, column);
    } else {
      return null;
    }
  }

  @NotNull
  @Override
  public String toString() {
    return "UnivariateStatistics(" + column.getName() +")";
  }

}
