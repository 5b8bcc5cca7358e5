package com.daltevex.molap.aggregates;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.Set;

/**
 * <p>Aggregated data frame that is associated to a {@link Cube}, {@link Cuboid}, and {@link Group}.</p>
 *
 */
public interface AggregateDataFrame<C> extends DataFrame<Group, String, Object> {

  /**
   * Rows of this frame are keyed by Group and columns by String, and every drill, slice, dice and
   * pivot operation below returns another AggregateDataFrame of the same drill type C.
   */
  Cuboid getCuboid();

  /**
   * Returns a frame; the in-place counterpart is DrillDataFrame.inPlaceDrillDown.
   */
  AggregateDataFrame<C> drillDown(C... cc);

  AggregateDataFrame<C> drillUp();

  /**
   * <p>Aggregation over a subset of the (sliced) cube
   */
  AggregateDataFrame<C> slice(Object value);

  /**
   * <p>Aggregation over a subset in multiple dimensions of the cube
   */
  AggregateDataFrame<C> dice(Set<Object> s);

  /**
   * <p>Collapse an empty dimension, i.e., one that has only null values.</p>
   *
   */
  AggregateDataFrame<C> collapse();

  /**
   * <p>Order series.
   *
   * @param series
   */
  AggregateDataFrame<C> order(Aggregation... series);

  /**
   * <p>Pivot series.
   *
   * @param s
   */
  AggregateDataFrame<C> pivot(Aggregation s);

  /**
   * <p>
   *   Perform aggregations on multiple cuboids
   * </p>
   *
   * @param cuboids cuboids
   */
  AggregateDataFrame<C> on(Cuboid... cuboids);
}
