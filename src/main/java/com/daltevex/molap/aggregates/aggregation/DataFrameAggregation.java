/*
 * Produces, for each group, a data frame over the cube's source frame restricted to the group's
 * rows. compute hands a single shared function to the cuboid, which calls it with the group's
 * rows.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.common.collection.Iterables;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReMappedDataFrame;
import com.daltevex.molap.dataframe.ReMappedRecipe;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class DataFrameAggregation extends AbstractAggregation {

  @Override
  public Class getType() {
    return DataFrame.class;
  }

  @Override
  public Object compute(Cuboid cuboid, Group group) {
    return cuboid.getAggregate(group, function);
  }

  @Override
  public String toString() {
    return "DataFrame";
  }

  /**
   * Static, so every instance passes the same function. The result keeps the source frame's
   * columns and uses the supplied rows, gathered into an array, as its unique row index.
   */
  private final static AggregateSeriesFunction<Object> function = new AggregateSeriesFunction<Object>() {
    @Override
    public final Object aggregate(final Cuboid cuboid, final Iterable<Object> rows) {
      return new ReMappedDataFrame<Object, Object, Object>(cuboid.getCube().getDataFrame(), new ReMappedRecipe<Object, Object>() {
        @Override
        public final UniqueIndex<Object> buildRowIndex() {
          return new DefaultUniqueIndex<Object>(Iterables.makeArray(rows));
        }

        @Override
        public final UniqueIndex<Object> buildColumnIndex() {
          return cuboid.getCube().getDataFrame().getColumnIndex();
        }
      });
    }
  };
}
