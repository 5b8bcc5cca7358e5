package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractAggregation implements Aggregation {

  @NotNull
  @Override
  public Aggregation as(@NotNull final String name) {
    return new AbstractAggregation() {
      @NotNull
      @Override
      public final String getName() {
        return name;
      }

      @NotNull
      @Override
      public final Class getType() {
        return AbstractAggregation.this.getType();
      }

      @Nullable
      @Override
      public final Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group) {
        return AbstractAggregation.this.compute(cuboid, group);
      }
    };
  }

  @NotNull
  @Override
  public String getName() {
    return toString();
  }

  @NotNull
  @Override
  public Aggregation add(@NotNull final Aggregation other) {
    return new Addition(this, other);
  }

  @NotNull
  @Override
  public Aggregation substract(@NotNull final Aggregation other) {
    return new Subtraction(this, other);
  }

  @NotNull
  @Override
  public Aggregation multiply(@NotNull final Aggregation other) {
    return new Multiplication(this, other);
  }

  @NotNull
  @Override
  public Aggregation divide(@NotNull final Aggregation other) {
    return new Division(this, other);
  }

  @NotNull
  @Override
  public Aggregation min(@NotNull final Aggregation other) {
    return new Minimum(this, other);
  }

  @NotNull
  @Override
  public Aggregation max(@NotNull final Aggregation other) {
    return new Maximum(this, other);
  }

  abstract static class BinaryOperation extends AbstractAggregation {
    private final Aggregation first;
    private final Aggregation second;

    private BinaryOperation(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      this.first = first;
      this.second = second;
    }

    @NotNull
    @Override
    public Class getType() {
      return Double.class;
    }

    @Nullable
    @Override
    public Object compute(@NotNull final Cuboid cuboid, @NotNull final Group group) {
      final Object firstAggregate = first.compute(cuboid, group);
      final Object secondAggregate = second.compute(cuboid, group);
      if (firstAggregate != null && secondAggregate != null) {
        if (firstAggregate instanceof Number && secondAggregate instanceof Number) {
          return combine((Number) firstAggregate, (Number) secondAggregate);
        } else {
          return null;
        }
      } else {
        return null;
      }
    }

    protected abstract Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate);

    protected abstract String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName);

    @NotNull
    @Override
    public String toString() {
      return label(first.getName(), second.getName());
    }
  }

  static final class Addition extends BinaryOperation {
    private Addition(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      return firstAggregate.doubleValue() + secondAggregate.doubleValue();
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return firstAggregateName + "+" + secondAggregateName;
    }
  }

  static final class Subtraction extends BinaryOperation {
    private Subtraction(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      return firstAggregate.doubleValue() - secondAggregate.doubleValue();
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return firstAggregateName + "-" + secondAggregateName;
    }
  }

  static final class Multiplication extends BinaryOperation {
    private Multiplication(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      return firstAggregate.doubleValue() * secondAggregate.doubleValue();
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return firstAggregateName + "*" + secondAggregateName;
    }
  }

  static final class Division extends BinaryOperation {
    private Division(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      if (secondAggregate == null || secondAggregate.doubleValue() == 0.0) {
        return null;
      } else {
        return firstAggregate.doubleValue() / secondAggregate.doubleValue();
      }
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return firstAggregateName + "/" + secondAggregateName;
    }
  }

  static final class Minimum extends BinaryOperation {
    private Minimum(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      return Math.min(firstAggregate.doubleValue(), secondAggregate.doubleValue());
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return "min(" + firstAggregateName + "," + secondAggregateName + ")";
    }
  }

  static final class Maximum extends BinaryOperation {
    private Maximum(@NotNull final Aggregation first, @NotNull final Aggregation second) {
      super(first, second);
    }

    @NotNull
    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(@NotNull final Number firstAggregate, @NotNull final Number secondAggregate) {
      return Math.max(firstAggregate.doubleValue(), secondAggregate.doubleValue());
    }

    @Override
    protected final String label(@NotNull final String firstAggregateName, @NotNull final String secondAggregateName) {
      return "max(" + firstAggregateName + "," + secondAggregateName + ")";
    }
  }

}
