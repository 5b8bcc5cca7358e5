/*
 * Assigns each group a pseudo-random double in the range given at construction and memoizes it in
 * a static map, so repeated compute calls for an equivalent group return the same number.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

import gnu.trove.map.hash.TCustomHashMap;
import gnu.trove.strategy.HashingStrategy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

public class RandomAggregation extends AbstractAggregation {
  /**
   * Static, so all instances share it: a group cached by one instance returns that value even from
   * an instance with another min and max.
   */
  private static Map<Group, Double> cache = new TCustomHashMap<Group, Double>(new HashingStrategy() {
    @Override
    public final boolean equals(final Object object, final Object otherObject) {
      Group group = (Group) object;
      Group otherGroup = (Group) otherObject;
      // When drillUp() returns a group, its path is compared instead, so groups with equal
      // drillUp() paths share one key; computeHashCode applies the same rule to stay consistent.
      if (group.drillUp() != null) {
        group = group.drillUp();
      }
      if (otherGroup.drillUp() != null) {
        otherGroup = otherGroup.drillUp();
      }
      return Arrays.equals(group.getPath(), otherGroup.getPath());
    }

    @Override
    public final int computeHashCode(Object object) {
      Group group = (Group) object;
      if (group.drillUp() != null) {
        group = group.drillUp();
      }
      return Arrays.hashCode(group.getPath());
    }
  });

  private final Random random = new Random(0);
  private final double min;
  private final double max;

  public RandomAggregation(final double min, final double max) {
    this.min = min;
    this.max = max;
  }

  @NotNull
  @Override
  public Class getType() {
    return Double.class;
  }

  @Nullable
  @Override
  public Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group) {//NOSONAR
    if (cache.containsKey(group)) {
      return cache.get(group);
    } else {
      // Scales the [0,1) draw into [min,max): with min 10, max 20 and a draw of 0.25 this gives
      // 12.5.
      final double value = random.nextDouble() * (max - min) + min;
      cache.put(group, value);
      return value;
    }
  }

  @NotNull
  @Override
  public String toString() {
    return "Random()";
  }

}
