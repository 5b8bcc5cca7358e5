package com.daltevex.molap.subset;

import java.util.Date;

/**
 * Bins are one standard deviation wide and are anchored at the mean rather than at the minimum.
 */
public class AutoSigmaDistributionStrategy<Row, Column, Value> implements DistributionDimension.DistributionStrategy<Value, Integer> {

    private final double minValue;
    private final double maxValue;
    private final double mean;
    private final double stdDev;

    private final int sigmaBins;
    private final double initialMin;
    private final double initialMax;
    private final int upperSigmaBins;
    private final int lowerSigmaBins;

    public AutoSigmaDistributionStrategy(int numberOfBins, double minValue, double mean, double stdDev, double maxValue) {
        this.mean = mean;
        this.stdDev = stdDev;

        initialMin = minValue;
        initialMax = maxValue;

        // This counts the whole deviations needed to cover each side. With mean 10, stdDev 2, min
        // 5 and max 15, both sides give ceil(2.5) = 3, so there are 6 bins over [4, 16].
        upperSigmaBins = (int)Math.ceil((maxValue - mean) / stdDev);
        lowerSigmaBins = (int)Math.ceil((mean - minValue) / stdDev);

        sigmaBins = upperSigmaBins + lowerSigmaBins;

        // the bins lie whole deviations from the mean, so the range reaches out to their bounds
        this.minValue = mean - lowerSigmaBins * stdDev;
        this.maxValue = mean + upperSigmaBins * stdDev;

    }

    public double getBinStartValue(Integer sigmaLevel) {
        // The width (maxValue - minValue) / sigmaBins equals stdDev. With the numbers above, bin 0
        // spans 4 to 6.
        return sigmaLevel.intValue() * ((maxValue - minValue) / sigmaBins) + minValue;
    }

    public double getBinEndValue(Integer sigmaLevel) {
        return (sigmaLevel.intValue() + 1) * ((maxValue - minValue) / sigmaBins) + minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public boolean isBinnable(Value value) {
        if (value == null) {
            return false;
        }

        if (value instanceof Number || value instanceof java.util.Date) {
            return true;
        }

        return false;
    }

    public Integer valueToBin(Value value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Date) {
            // Dates are binned by their millisecond time value.
            return getSigmaLevel(((Date) value).getTime());
        } else if (value instanceof Number) {
            return getSigmaLevel(((Number) value).doubleValue());
        } else {
            return null;
        }
    }

    /**
     * Returns the sigma bin of the given value, -1 below the minimum and -2 above the maximum.
     *
     * @param v the value
     */
    public Integer getSigmaLevel(double v) {
        if (v < minValue) {
            return -1;
        }

        if (v > maxValue) {
            return -2;
        }

        final double sigma = (v - mean) / stdDev;

        if (sigma >= 0) {
            // a maximum lying a whole number of deviations above the mean closes the last bin
            if ((int)sigma == upperSigmaBins) {
                return sigmaBins - 1;
            }
            // At or above the mean, a bin includes its lower bound. For example, v = 13 gives
            // sigma 1.5, which is bin 1 + 3 = 4, spanning [12, 14).
            return (int)sigma + lowerSigmaBins;
        } else {
            // a minimum lying a whole number of deviations below the mean opens the first bin
            if ((int)sigma == -lowerSigmaBins) {
                return 0;
            }
            // The int cast truncates toward zero, so below the mean a bin includes its upper
            // bound. For example, v = 7 gives sigma -1.5, truncated to -1, which is bin 1,
            // spanning [6, 8]. v = 8 also falls in bin 1.
            return (int)sigma + (lowerSigmaBins - 1);
        }
    }
}
