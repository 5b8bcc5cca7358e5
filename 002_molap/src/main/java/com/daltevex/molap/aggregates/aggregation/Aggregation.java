package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An aggregation function.
 */
public interface Aggregation {

  /**
   * Aliases this aggregation with a given name.
   *
   * @param name  alias name
   * @return a new aggregation which returns the same value as the original aggregation
   */
  public Aggregation as(@NotNull final String name);

  /**
   * Returns the name of this aggregation.
   *
   * @return name of the aggregation
   */
  @NotNull
  public String getName();

  /**
   * Returns the type of the aggregate value.
   *
   * @return type of this aggregation
   */
  @NotNull
  public Class getType();

  /**
   * Computes an aggregate value in a given group
   *
   * @param group input group
   * @return aggregate value
   */
  @Nullable
  public Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group);

  /**
   * Creates a new aggregation which is the addition of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation add(@NotNull final Aggregation other);

  /**
   * Creates a new aggregation which is the subtraction of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation substract(@NotNull final Aggregation other);

  /**
   * Creates a new aggregation which is the multiplication of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation multiply(@NotNull final Aggregation other);

  /**
   * Creates a new aggregation which is the division of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation divide(@NotNull final Aggregation other);


  /**
   * Creates a new aggregation which is the minimum of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation min(@NotNull final Aggregation other);

  /**
   * Creates a new aggregation which is the maximum of this aggregate with another aggregation
   *
   * @param other another aggregation
   * @return a new aggregation which returns a new aggregation value
   */
  @NotNull
  public Aggregation max(@NotNull final Aggregation other);

}
