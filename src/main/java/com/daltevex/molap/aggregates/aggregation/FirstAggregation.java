/*
 * Picks one value of a series in a group from the cuboid's set of distinct values, typed as the
 * series.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * <p>Aggregate that returns the first distinct value or null if there is none.</p>
 *
 */
public class FirstAggregation extends AbstractAggregation {

  private final Series column;

  public FirstAggregation(Series column) {
    this.column = column;
  }

  @Override
  public Class getType() {
    return column.getType();
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    Set distinctValues;
    // The value is whatever the set's iterator yields first, so which value wins depends on the
    // set's ordering. A missing or empty set gives null, and a set holding null may also yield
    // null.
    if ((distinctValues = cuboid.getDistinct(group, column)) != null && !distinctValues.isEmpty()) {
      return distinctValues.iterator().next();
    }
    else {
      return null;
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("First(").append(column.getName()).append(")").toString();
  }
}
