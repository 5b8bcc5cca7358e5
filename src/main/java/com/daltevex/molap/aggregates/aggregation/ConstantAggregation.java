/*
 * Returns a fixed value for every cuboid and group, with a declared type and the value's string
 * form as its name.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * <p>Wraps a constant value.</p>
 *
 */
public class ConstantAggregation extends AbstractAggregation {

  private final Class type;
  private final Object value;

  public ConstantAggregation(Class type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * The type is taken from the value's runtime class, or Object when the value is null, in which
   * case the name reads (null).
   */
  public ConstantAggregation(Object value) {
    this(value != null ? value.getClass() : Object.class, value);
  }

  @Override
  public Class getType() {
    return type;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    return value;
  }

  @Override
  public String toString() {
    if (value != null) {
      return value.toString();
    }
    else {
      return "(null)";
    }
  }
}
