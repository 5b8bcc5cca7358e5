/*
 * Counts the distinct values of a series in a group from the cuboid's distinct set, with null
 * counted as one value.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * <p>Counts unique values including empty values (null).</p>
 *
 */
public class CountDistinctWithNullAggregation extends AbstractAggregation {

  private final Series column;

  public CountDistinctWithNullAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return Integer.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    Set distinctValues;
    if ((distinctValues = cuboid.getDistinct(group, column)) != null) {
      // The set size is used as is, so {a, b, null} gives 3; when the cuboid has no set, the
      // result is null, not 0.
      return distinctValues.size();
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("CountDistinctWithNull(").append(column.getName()).append(")").toString();
  }
}
