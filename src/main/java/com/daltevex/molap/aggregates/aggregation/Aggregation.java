package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

/**
 * An aggregation function.
 *
 * <p>Aggregations are either measures (sum, count, etc.)
 * or other (constant, projected, composite, etc.).</p>
 *
 */
public interface Aggregation<T> {

  /**
   * Aliases this aggregation with a given name.
   *
   * @param alias alias name
   * @return a new aggregation which returns the same value as the original aggregation
   */
  Aggregation as(String alias);

  /**
   * Returns the name of this aggregation.
   *
   * @return name of the aggregation
   */
  String getName();

  /**
   * Returns the type of the aggregate value.
   *
   * @return type of this aggregation
   */
  Class getType();

  /**
   * Computes an aggregate value in a given group
   *
   * @param group input group
   * @return aggregate value
   */
  T compute(Cuboid cuboid, Group group);

  /**
   * Creates a new aggregation which is the addition of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation add(Aggregation aggregation);

  /**
   * Creates a new aggregation which is the subtraction of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation substract(Aggregation aggregation);

  /**
   * Creates a new aggregation which is the multiplication of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation multiply(Aggregation aggregation);

  /**
   * Creates a new aggregation which is the division of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation divide(Aggregation aggregation);

  /**
   * Creates a new aggregation which is the minimum of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation min(Aggregation aggregation);

  /**
   * Creates a new aggregation which is the maximum of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  Aggregation max(Aggregation aggregation);
}
