/*
 * Sorts numeric and date values into bins one standard deviation wide, centred on a given mean,
 * with the same number of bins below and above it. valueToBin turns the value into a double and
 * getSigmaLevel picks the bin, while getBinStartValue and getBinEndValue give that bin's edges
 * from the same min, max and bin count.
 */
package com.daltevex.molap.subset;

import java.util.Date;

public class FixedSigmaDistributionStrategy<Row, Column, Value> implements DistributionDimension.DistributionStrategy<Value, Integer> {

    private final double min;
    private final double mean;
    private final double stdDev;
    private final double max;
    private final int negativeBins;
    private final int positiveBins;
    private final int binCount;

    public FixedSigmaDistributionStrategy(int binCount, double displayMin, double mean, double stdDev, double displayMax) {
        this.mean = mean;
        this.stdDev = stdDev;


        // The range reaches binCount standard deviations on each side; for example, binCount 3,
        // mean 0 and stdDev 1 give [-3, 3].
        min = mean - binCount * stdDev;
        max = mean + binCount * stdDev;

        this.negativeBins = binCount;
        this.positiveBins = binCount;
        // The total is twice the per-side count, so every bin is exactly one stdDev wide.
        this.binCount = negativeBins + positiveBins;
    }

    @Override
    public double getBinStartValue(Integer bin) {
        // (max - min) / binCount equals stdDev; in the example, bin 4 starts at -3 + 4 * 1 = 1.
        return bin * ((max - min) / binCount) + min;
    }

    @Override
    public double getBinEndValue(Integer bin) {
        return (bin + 1) * ((max - min) / binCount) + min;
    }

    @Override
    public double getMinValue() {
        return min;
    }

    @Override
    public double getMaxValue() {
        return max;
    }

    @Override
    public boolean isBinnable(Value o) {
        return o != null && (o instanceof Number || o instanceof Date);
    }

    @Override
    public Integer valueToBin(Value value) {
        if (value != null) {
            if (value instanceof Date) {
                // Dates are binned by their epoch milliseconds.
                return getSigmaLevel(((Date) value).getTime());
            } else if (value instanceof Number) {
                return  getSigmaLevel(((Number) value).doubleValue());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Returns the sigma bin of the given value, -1 below the minimum and -2 above the maximum.
     *
     * @param value the value
     */
    public Integer getSigmaLevel(double value) {
        if (value < min) {
            return -1;
        }

        if (value > max) {
            return -2;
        }

        // Truncating toward zero turns the z-score into a bin offset. An exact z of -3 or +3 would
        // otherwise map to -1 or 6, outside the six bins, so the checks below put those values in
        // the first and last bins.
        double zScore = (value - mean) / stdDev;
        // the minimum and the maximum fall in the outer bins
        if ((int) zScore == -negativeBins) {
            return 0;
        }
        if ((int) zScore == positiveBins) {
            return binCount - 1;
        }
        // The sign test uses the unrounded z-score, since -0.5 truncates to 0 but lies below the
        // mean. It gives 0 + 2 = bin 2, which is [-1, 0) in the example.
        if (zScore>=0) {
            return (int) zScore + positiveBins;
        } else {
            // Casting a negative value to int rounds it up, hence the extra -1; a z of -1.5 gives
            // -1 + 2 = bin 1, which covers [-2, -1].
            return (int) zScore + (positiveBins - 1);
        }
    }
}
