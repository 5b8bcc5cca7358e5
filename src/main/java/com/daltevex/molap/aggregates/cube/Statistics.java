package com.daltevex.molap.aggregates.cube;

/**
 * Sufficient statistics of a set of values.
 */
public interface Statistics {

    long getCount();

    long getCountOfMissing();

    Double getSum();

    /**
     * Sum of the squared values, without subtracting the mean.
     */
    Double getUncorrectedSumOfSquares();

    Number getMinimum();

    Number getMaximum();
}
