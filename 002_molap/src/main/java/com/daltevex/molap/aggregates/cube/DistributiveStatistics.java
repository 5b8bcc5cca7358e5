package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.series.Series;

public class DistributiveStatistics {
    private long count = 0L;
    private long countOfMissing = 0L;
    private Double sum = null;
    private Double uncorrectedSumOfSquares = null;
    private Number minimum = null;
    private Number maximum = null;

    public DistributiveStatistics() {
    }

    public <R> DistributiveStatistics(Series<R, ?> s) {
        this(s, s.keys());
    }

    public <R> DistributiveStatistics(Series<R, ?> s, Iterable<R> rows) {
        this(s, rows, null);
    }

    public <R> DistributiveStatistics(Series<R, ?> s, Iterable<R> rows, RowFilter<R> filter) {
        this();

        for (R row : rows) {
            assert row != null : "Missing row for series " + s;

            if (filter == null || filter.accept(row)) {
                Object d = s.get(row);
                if (d != null) {
                    if (d instanceof Number) {
                        final double value = ((Number) d).doubleValue();
                        if (sum != null) sum += value;
                        else sum = value;
                        if (uncorrectedSumOfSquares != null) uncorrectedSumOfSquares += value * value;
                        else uncorrectedSumOfSquares = value * value;
                        if (minimum == null || value < minimum.doubleValue()) minimum = (Number) d;
                        if (maximum == null || value > maximum.doubleValue()) maximum = (Number) d;
                    }
                    count += 1;
                }
                else {
                    countOfMissing += 1;
                }
            }
        }
    }

    public <R, C> DistributiveStatistics(Matrix<R, C> m) {
        this();

        for (R row : m.rows()) {
            for (C column : m.columns()) {
                if (m.isAvailable(row, column)) {
                    final double value = m.getDouble(row, column);
                    if (sum != null) sum += value;
                    else sum = value;
                    if (uncorrectedSumOfSquares != null) uncorrectedSumOfSquares += value * value;
                    else uncorrectedSumOfSquares = value * value;
                    if (minimum == null || value < minimum.doubleValue()) minimum = value;
                    if (maximum == null || value > maximum.doubleValue()) maximum = value;
                    count += 1;
                }
                else {
                    countOfMissing += 1;
                }
            }
        }
    }

    public void add(DistributiveStatistics s) {
        count += s.getCount();
        countOfMissing += s.getCountOfMissing();

        final Double sumBis = s.getSum();
        if (sumBis != null) {
            if (sum != null) sum += sumBis;
            else sum = sumBis;
        }

        final Double uncorrectedSumOfSquaresBis = s.getUncorrectedSumOfSquares();
        if (uncorrectedSumOfSquaresBis != null) {
            if (uncorrectedSumOfSquares != null) uncorrectedSumOfSquares += uncorrectedSumOfSquaresBis;
            else uncorrectedSumOfSquares = uncorrectedSumOfSquaresBis;
        }

        Number minimumBis = s.getMinimum();
        if (minimum == null || minimumBis != null && minimumBis.doubleValue() < minimum.doubleValue()) {
            minimum = minimumBis;
        }

        Number maximumBis = s.getMaximum();
        if (maximum == null || maximumBis != null && maximumBis.doubleValue() > maximum.doubleValue()) {
            maximum = maximumBis;
        }
    }

    public long getCount() {
        return count;
    }

    public Double getSum() {
        return sum;
    }

    public Double getUncorrectedSumOfSquares() {
        return uncorrectedSumOfSquares;
    }

    public long getCountOfMissing() {
        return countOfMissing;
    }

    public Number getMinimum() {
        return minimum;
    }

    public Number getMaximum() {
        return maximum;
    }

    public Double getMean() {
        if (count > 0) {
            return getSum().doubleValue() / getCount();
        }
        else {
            return null;
        }
    }

    public Double getRange() {
        return getMaximum().doubleValue() - getMinimum().doubleValue();
    }

    public Double getCorrectedSumOfSquares() {
        return null;
    }

    public Double getVariance() {
        final Double mean = getMean();
        if (mean != null) {
            return getUncorrectedSumOfSquares() / getCount() - mean * mean;
        }
        return null;
    }

    public Double getStandardDeviation() {
        final Double v = getVariance();
        if (v != null) {
            return Math.sqrt(v);
        }
        return null;
    }

    public Double getStandardErrorOfMean() {
        return null;
    }

    public Double getCoefficientOfVariance() {
        return null;
    }

    public Double getTValue() {
        return null;
    }

    public Double getProbabilityOfGreaterAbsoluteValue() {
        return null;
    }

    public Double getLowerConfidenceLimit() {
        return null;
    }

    public Double getUpperConfidenceLimit() {
        return null;
    }

    @Override
    public String toString() {
        return "DistributiveStatistics{" +
                "count=" + count +
                ", countOfMissing=" + countOfMissing +
                ", sum=" + sum +
                ", uncorrectedSumOfSquares=" + uncorrectedSumOfSquares +
                ", minimum=" + minimum +
                ", maximum=" + maximum +
                ", mean=" + getMean() +
                ", variance=" + getVariance() +
                ", stdDev=" + getStandardDeviation() +
                '}';
    }

    public static interface RowFilter<R> {
        public boolean accept(R row);
    }
}
