/*
 * Base for aggregations that adds aliasing and arithmetic composition on top of a subclass's
 * getType and compute. Each operator method wraps this aggregation and the argument in a private
 * binary operation. For a given cuboid and group, that operation computes both operands, converts
 * them to double and combines them. Operations are themselves aggregations, so they can be aliased
 * and chained, as in a.add(b).divide(c). The default name is the string form, which for operations
 * is built from the operand names.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

public abstract class AbstractAggregation<T> implements Aggregation<T> {

  /**
   * <p>The alias of an aggregation allows to use different names in
   * drildown.
   *
   * @param alias
   * @return
   */
  public Aggregation<T> as(final String alias) {
    // The alias delegates getType and compute to the enclosing instance, so it yields identical
    // values and only getName differs. Because it extends AbstractAggregation, it can still be
    // combined with other aggregations.
    Aggregation<T> aggregation = new AbstractAggregation<T>() {
      @Override
      public final String getName() {
        return alias;
      }

      @Override
      public final Class getType() {
        return AbstractAggregation.this.getType();
      }

      @Override
      public final T compute(Cuboid cuboid, Group group) {
        return AbstractAggregation.this.compute(cuboid, group);
      }
    };
    return aggregation;
  }

  /**
   * Subclasses that define toString get it as their name; the alias wrapper overrides getName
   * instead.
   */
  @Override
  public String getName() {
    return toString();
  }

  @Override
  public Aggregation add(Aggregation aggregation) {
    return new AddOperation(this, aggregation);
  }

  @Override
  public Aggregation substract(Aggregation aggregation) {
    return new SubstractOperation(this, aggregation);
  }

  @Override
  public Aggregation multiply(Aggregation aggregation) {
    return new MultiplyOperation(this, aggregation);
  }

  @Override
  public Aggregation divide(Aggregation aggregation) {
    return new DivideOperation(this, aggregation);
  }

  @Override
  public Aggregation min(Aggregation aggregation) {
    return new MinOperation(this, aggregation);
  }

  @Override
  public Aggregation max(Aggregation aggregation) {
    return new MaxOperation(this, aggregation);
  }

  /**
   * Holds the two operands; every concrete operation reports Double as its type, though any of
   * them can yield null.
   */
  private abstract static class BinaryOperation extends AbstractAggregation {

    private final Aggregation a;
    private final Aggregation b;

    private BinaryOperation(Aggregation a, Aggregation b) {
      this.a = a;
      this.b = b;
    }

    @Override
    public Class getType() {
      return Double.class;
    }

    /**
     * Both operands are evaluated afresh on every call, left then right; nothing is cached between
     * calls.
     */
    public Object compute(Cuboid cuboid, Group group) {
      Object aValue = a.compute(cuboid, group);
      Object bValue = b.compute(cuboid, group);
      // A null or non-numeric operand makes the whole result null instead of failing, e.g. a Count
      // over a group with no statistics plus anything gives null.
      if (aValue != null && bValue != null) {
        if (aValue instanceof Number && bValue instanceof Number) {
          return combine((Number) aValue, (Number) bValue);
        }
        else {
          return null;
        }
      }
      else {
        return null;
      }
    }

    /**
     * Receives only non-null Number operands; may return null, as Divide does for a zero divisor.
     */
    protected abstract Double combine(Number a, Number b);

    /**
     * Builds the display name from the operand names, e.g. Mean(x) divided by Count(x) is named
     * Mean(x)/Count(x).
     */
    protected abstract String combineNames(String a, String b);

    @Override
    public String toString() {
      return combineNames(a.getName(), b.getName());
    }
  }

  private final static class AddOperation extends BinaryOperation {

    private AddOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    /**
     * Mixed numeric types are widened to double first, so Integer 7 plus Long 2 yields Double 9.0.
     */
    @Override
    protected final Double combine(Number a, Number b) {
      return a.doubleValue() + b.doubleValue();
    }

    @Override
    protected final String combineNames(String a, String b) {
      return a + "+" + b;
    }
  }

  private final static class SubstractOperation extends BinaryOperation {

    private SubstractOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(Number a, Number b) {
      return a.doubleValue() - b.doubleValue();
    }

    @Override
    protected final String combineNames(String a, String b) {
      return a + "-" + b;
    }
  }

  private final static class MultiplyOperation extends BinaryOperation {

    private MultiplyOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(Number a, Number b) {
      return a.doubleValue() * b.doubleValue();
    }

    @Override
    protected final String combineNames(String a, String b) {
      return a + "*" + b;
    }
  }

  private final static class DivideOperation extends BinaryOperation {

    private DivideOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(Number a, Number b) {
      // A zero divisor gives null rather than Infinity or NaN, e.g. 5 over 0 is null while 5 over
      // 2 is 2.5. The null check on b cannot trigger here, because compute has already filtered
      // nulls.
      if (b != null && b.doubleValue() != 0) {
        return a.doubleValue() / b.doubleValue();
      }
      else {
        return null;
      }
    }

    @Override
    protected final String combineNames(String a, String b) {
      return a + "/" + b;
    }
  }

  private final static class MinOperation extends BinaryOperation {

    private MinOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(Number a, Number b) {
      return Math.min(a.doubleValue(), b.doubleValue());
    }

    @Override
    protected final String combineNames(String a, String b) {
      // Functional form, e.g. min(Mean(x),Max(x)); combine compares as doubles, so the min of 3
      // and 2.5 is 2.5.
      return new StringBuilder("min(").append(a).append(",").append(b).append(")").toString();
    }
  }

  private final static class MaxOperation extends BinaryOperation {

    private MaxOperation(Aggregation a, Aggregation b) {
      super(a, b);
    }

    @Override
    public final Class getType() {
      return Double.class;
    }

    @Override
    protected final Double combine(Number a, Number b) {
      return Math.max(a.doubleValue(), b.doubleValue());
    }

    @Override
    protected final String combineNames(String a, String b) {
      return new StringBuilder("max(").append(a).append(",").append(b).append(")").toString();
    }
  }
}
