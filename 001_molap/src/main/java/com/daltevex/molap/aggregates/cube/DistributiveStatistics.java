package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.series.Series;

public class DistributiveStatistics {
    private long count = 0;
    private long countOfMissing = 0;
    private double sum = 0;
    private double uncorrectedSumOfSquares = 0;
    private Number minimum = null;
    private Number maximum = null;

    public DistributiveStatistics() {
    }

    public <R> DistributiveStatistics(Series<R, ?> series) {
        this(series, series.keys());
    }

    public <R> DistributiveStatistics(Series<R, ?> series, Iterable<R> keys) {
        this();
        for (R row : keys) {
            assert row != null;
            final Object value = series.get(row);
            if (value != null && (value instanceof Number)) {
                final double v = ((Number)value).doubleValue();
                sum += v;
                uncorrectedSumOfSquares += v * v;
                count++;

                if (minimum == null || v < minimum.doubleValue()) {
                    minimum = (Number)value;
                }

                if (maximum == null || v > maximum.doubleValue()) {
                    maximum = (Number)value;
                }
            } else {
                countOfMissing++;
            }
        }
    }

    public void add(DistributiveStatistics distributiveStatistics) {
        count += distributiveStatistics.getCount();
        countOfMissing += distributiveStatistics.getCountOfMissing();
        sum += distributiveStatistics.getSum();
        uncorrectedSumOfSquares += distributiveStatistics.getUncorrectedSumOfSquares();
        if (distributiveStatistics.getMinimum() != null && (minimum == null || distributiveStatistics.getMinimum().doubleValue() < minimum.doubleValue())) {
            minimum = distributiveStatistics.getMinimum();
        }

        if (distributiveStatistics.getMaximum() != null && (maximum == null || distributiveStatistics.getMaximum().doubleValue() > maximum.doubleValue())) {
            maximum = distributiveStatistics.getMaximum();
        }
    }

    public long getCount() {
        return count;
    }

    public double getSum() {
        return sum;
    }

    public double getUncorrectedSumOfSquares() {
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
        return count > 0 ? getSum() / getCount() : null;
    }

    public Double getRange() {
        return getMaximum().doubleValue() - getMinimum().doubleValue();
    }

    public Double getCorrectedSumOfSquares() {
        return null;
    }

    public Double getVariance() {
        Double mean = getMean();
        return mean != null ? getUncorrectedSumOfSquares() / getCount() - mean * mean : null;
    }

    public Double getStandardDeviation() {
        Double variance = getVariance();
        return variance != null ? Math.sqrt(variance) : null;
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
}
