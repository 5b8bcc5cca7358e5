package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.series.Series;

import java.util.Objects;

/**
 * Implementation of sufficient statistics that are also distributive (e.g., count, min, max, sum, sum of squares). Algebraic
 * statistics such as the mean and the variance are derived from them.
 *
 * The DistributiveStatistics class also collects a <code>long</code> - counter named <code>countOfMissing</code>, that is used for
 * tracking missing values.
 */
public class DistributiveStatistics implements Statistics {
    /**
     * count covers only numeric values and excludes missing ones.
     */
    private long count = 0;
    private long countOfMissing = 0;
    /**
     * sum, sumOfSquares, min and max stay null until the first value is added.
     */
    private Double sum = null;
    private Double sumOfSquares = null;
    private Number min = null;
    private Number max = null;

    public DistributiveStatistics() {
    }

    /**
     * Constructor for (full) statistics on a given series.
     */
    public <R> DistributiveStatistics(Series<R, ?> series) {
        this(series, series.keys());
    }

    public <R> DistributiveStatistics(Series<R, ?> series, Iterable<R> keys) {
        this(series, keys, null);
    }

    public <R> DistributiveStatistics(Series<R, ?> series, Iterable<R> keys, RowFilter<R> rowFilter) {
        this();
        for (R row : keys) {
            assert row != null : "Missing row for series " + series;
            // A null filter accepts every row.
            if (rowFilter == null || rowFilter.accept(row)) {
                Object o = series.get(row);
                // Null values are counted as missing; non-null values that are not numbers are
                // skipped without being counted at all.
                if (o != null) {
                    if (o instanceof Number) {
                        addNumber((Number) o);
                    }
                } else {
                    addMissing();
                }
            }
        }
    }

    /**
     * Add the given statistics to this statistics.
     *
     * @param statistics Statistics to add.
     */
    public void addStatistics(Statistics statistics) {
        // A null on either side leaves the other side's value; when both are null, the sum stays
        // null.
        if (sum != null) {
            if (statistics.getSum() != null) {
                sum += statistics.getSum();
            }
        } else {
            sum = statistics.getSum();
        }

        if (sumOfSquares != null) {
            if (statistics.getUncorrectedSumOfSquares() != null) {
                sumOfSquares += statistics.getUncorrectedSumOfSquares();
            }
        } else {
            sumOfSquares = statistics.getUncorrectedSumOfSquares();
        }

        // Extremes are compared as doubles; the winning Number is kept as it is.
        if ((min == null) || (statistics.getMinimum() != null && statistics.getMinimum().doubleValue() < min.doubleValue())) {
            min = statistics.getMinimum();
        }

        if ((max == null) || (statistics.getMaximum() != null && statistics.getMaximum().doubleValue() > max.doubleValue())) {
            max = statistics.getMaximum();
        }

        // Counts are always added, even when the other statistics hold no values.
        count += statistics.getCount();
        countOfMissing += statistics.getCountOfMissing();
    }

    /**
     * d is kept unconverted as min or max, so an Integer column yields an Integer extreme, and a
     * tie keeps the earlier value. Sum and sum of squares are doubles: adding 1, 2 and 3 gives sum
     * 6.0 and sum of squares 14.0.
     */
    public void addNumber(Number d) {
        final double val = d.doubleValue();

        if (sum != null) {
            sum += val;
        } else {
            sum = val;
        }

        if (sumOfSquares != null) {
            sumOfSquares += val * val;
        } else {
            sumOfSquares = val * val;
        }

        if ((min == null) || (val < min.doubleValue())) {
            min = d;
        }

        if ((max == null) || (val > max.doubleValue())) {
            max = d;
        }

        count++;
    }


    /**
     * Constructor for (full) statistics on a given matrix.
     */
    public <R, C> DistributiveStatistics(Matrix<R, C> matrix) {
        this();
        for (R r : matrix.rows()) {
            for (C c : matrix.columns()) {
                // Unavailable cells count as missing; values arrive as double, so the extremes
                // here are Double.
                if (matrix.isAvailable(r, c)) {
                    addValue(matrix.getDouble(r, c));
                } else {
                    addMissing();
                }
            }
        }
    }

    public void addMissing() {
        this.countOfMissing++;
    }

    public void addValue(double d) {
        if (sum != null) {
            sum += d;
        } else {
            sum = d;
        }

        if (sumOfSquares != null) {
            sumOfSquares += d * d;
        } else {
            sumOfSquares = d * d;
        }

        // min and max are boxed Double here, unlike addNumber, which keeps the given Number.
        if ((min == null) || (d < this.min.doubleValue())) {
            min = d;
        }

        if ((max == null) || (d > this.max.doubleValue())) {
            max = d;
        }

        this.count++;
    }

    /**
     * Merges like addStatistics but skips null sums and squares; merging count 2, sum 3.0 with
     * count 1, sum 5.0 gives count 3, sum 8.0.
     */
    public void add(DistributiveStatistics so) {
        count += so.getCount();
        countOfMissing += so.getCountOfMissing();
        final Double y = so.getSum();
        if (y != null) {
            if (sum != null) {
                sum += y;
            } else {
                sum = y;
            }
        }
        final Double z = so.getUncorrectedSumOfSquares();
        if (z != null) {
            if (sumOfSquares != null) {
                sumOfSquares += z;
            } else {
                sumOfSquares = z;
            }
        }
        final Number minimum = so.getMinimum();
        if ((min == null) || (minimum != null && (minimum.doubleValue() < min.doubleValue()))) {
            min = minimum;
        }
        final Number maximum = so.getMaximum();
        if ((max == null) || (maximum != null && (maximum.doubleValue() > max.doubleValue()))) {
            max = maximum;
        }
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public Double getSum() {
        return sum;
    }

    /**
     * Returns the uncorrected sum of squares, defined as sum of squares of values,
     * sum_i(x_i^2). For an algebraic statistic, corrected sum of squares, defined as
     * the sum of square of deviances from the mean, is the difference between the
     * uncorrected sum of squares and square of sum divided by the count.
     */
    @Override
    public Double getUncorrectedSumOfSquares() {
        return sumOfSquares;
    }

    /**
     * Count of missings.
     */
    @Override
    public long getCountOfMissing() {
        return countOfMissing;
    }

    @Override
    public Number getMinimum() {
        return min;
    }

    @Override
    public Number getMaximum() {
        return max;
    }


    // Algebraic Statistics

    public Double getMean() {
        // Missing values are excluded from the count; sum 6.0 over count 3 gives 2.0. Null when no
        // value is numeric.
        if (count > 0) {
            return getSum() / getCount();
        } else {
            return null;
        }
    }

    public Double getRange() {
        // Needs at least one value, since min and max are null before that.
        return getMaximum().doubleValue() - getMinimum().doubleValue();
    }

    /**
     * The corrected sum of squares, defined as the sum of square of deviances
     * from the mean, (sum_i(x_i-mu)^2) which can be transformed in terms of the
     * uncorrected sum of squares and mean, as sum_i(x_i^2) - count*mean^2
     *
     * @return {@code null}, not computed by this class
     */
    public Double getCorrectedSumOfSquares() {
        return null;
    }

    public Double getVariance() {
        // Population variance as the mean of squares minus the squared mean: values 1, 2 and 3
        // give 14/3 - 4, about 0.667.
        final Double mu = getMean();
        if (mu != null) {
            final double m = mu.doubleValue();
            return getUncorrectedSumOfSquares() / getCount() - m * m;
        } else {
            return null;
        }
    }

    public Double getStandardDeviation() {
        // Null when there are no values.
        final Double var = getVariance();
        if (var != null) {
            return (Math.sqrt(var));
        } else {
            return null;
        }
    }

    /**
     * The standard error of the mean, stdev / sqrt(count).
     *
     * @return {@code null}, not computed by this class
     */
    public Double getStandardErrorOfMean() {
        return null;
    }

    /**
     * The CV or coefficient of variation, stdev / mean.
     *
     * @return {@code null}, not computed by this class
     */
    public Double getCoefficientOfVariance() {
        return null;
    }


    // Hypothesis Testing

    /**
     * The t-value. The t-value is the mean(series) divided by the standard error of
     * the mean, mean(series) / sqrt((corrected sum of squares)/((count)*(count-1)). This
     * t-value result can be used when the mean(series) of the series are statistically
     * independent and normally distributed, and allow you to do a one-sample test, to see
     * whether the mean(series) differ from a given value, typically 0.
     *
     * @return {@code null}, not computed by this class
     */
    public Double getTValue() {
        return null;
    }

    /**
     * The two-tailed probability for the t-value; that is, the probability that
     * a sample mean(series), assuming a true difference of 0, would exceed (in absolute value)
     * the computed t-value. The degree of freedom used for this test is series.N-1.
     * Note: The two-tailed distribution is symmetric so there is no difference between
     * using two tailed or one tailed
     *
     * @return {@code null}, not computed by this class
     */
    public Double getProbabilityOfGreaterAbsoluteValue() {
        return null;
    }


    // Confidence Limits

    /**
     * The Lower Confidence Limit using the t distribution and the input confidence
     * on the variable "series".
     *
     * @return {@code null}, not computed by this class
     */
    public Double getLowerConfidenceLimit() {
        return null;
    }

    /**
     * The Upper Confidence Limit using the t distribution and the input confidence
     * on the variable "series".
     *
     * @return {@code null}, not computed by this class
     */
    public Double getUpperConfidenceLimit() {
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DistributiveStatistics{");
        sb.append("count=").append(count);
        sb.append(", countOfMissing=").append(countOfMissing);
        sb.append(", sum=").append(sum);
        sb.append(", uncorrectedSumOfSquares=").append(sumOfSquares);
        sb.append(", minimum=").append(min);
        sb.append(", maximum=").append(max);
        sb.append(", mean=").append(getMean());
        sb.append(", variance=").append(getVariance());
        sb.append(", stdDev=").append(getStandardDeviation());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DistributiveStatistics)) {
            return false;
        }
        final DistributiveStatistics that = (DistributiveStatistics) o;
        // min and max are compared with equals, so Integer 1 and Double 1.0 differ even though
        // they are equal as doubles.
        if (getCount() == that.getCount() &&
                getCountOfMissing() == that.getCountOfMissing() &&
                Objects.equals(getSum(), that.getSum()) &&
                Objects.equals(getUncorrectedSumOfSquares(), that.getUncorrectedSumOfSquares()) &&
                Objects.equals(getMinimum(), that.getMinimum()) &&
                Objects.equals(getMaximum(), that.getMaximum())) {
            return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return Objects.hash(getCount(), getCountOfMissing(), getSum(), getUncorrectedSumOfSquares(), getMinimum(), getMaximum());
    }

    public interface RowFilter<R> {

        /**
         * Returning true keeps the row in the statistics.
         */
        boolean accept(R row);
    }
}
