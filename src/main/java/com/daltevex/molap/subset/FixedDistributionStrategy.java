/*
 * Splits the range from minValue to maxValue into numberOfBins equal-width integer bins for
 * numbers and for dates, which use their epoch milliseconds. With width = (max - min) /
 * numberOfBins, bin k spans min + k*width to min + (k+1)*width.
 */
package com.daltevex.molap.subset;

import java.util.Date;

public class FixedDistributionStrategy<Row, Column, Value> implements DistributionDimension.DistributionStrategy<Value, Integer> {

    private final double minValue;
    private final double maxValue;
    private final int numberOfBins;

    public FixedDistributionStrategy(int numberOfBins, double minValue, double maxValue) {
        this.numberOfBins = numberOfBins;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getBinStartValue(Integer bin) {
        return bin * ((maxValue - minValue) / numberOfBins) + minValue;
    }

    public double getBinEndValue(Integer bin) {
        return (bin + 1) * ((maxValue - minValue) / numberOfBins) + minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public boolean isBinnable(Value value) {
        return value != null && (value instanceof Number || value instanceof Date);
    }

    /**
     * With min 0, max 100 and 10 bins, 37 maps to bin 3 (30 to 40) and exactly 100 maps to bin 9
     * instead of 10. Values below min give -1 and values above max give -2. Anything that is
     * neither a Number nor a Date gives null.
     */
    public Integer valueToBin(final Value value) {
        if (value != null) {
            if (value instanceof Date) {
                final double doubleValue = ((Date) value).getTime();

                if (doubleValue < minValue) {
                    return -1;
                } else if (doubleValue > maxValue) {
                    return -2;
                } else if (doubleValue == maxValue) {
                    return numberOfBins - 1;
                } else if (doubleValue == minValue) {
                    return 0;
                } else {
                    // The quotient is positive here, so the int cast rounds it down.
                    return (int) ((doubleValue - minValue) / ((maxValue - minValue) / numberOfBins));
                }

            } else if (value instanceof Number) {
                final double doubleValue = ((Number) value).doubleValue();

                if (doubleValue < minValue) {
                    return -1;
                } else if (doubleValue > maxValue) {
                    return -2;
                } else if (doubleValue == maxValue) {
                    return numberOfBins - 1;
                } else if (doubleValue == minValue) {
                    return 0;
                } else {
                    return (int) ((doubleValue - minValue) / ((maxValue - minValue) / numberOfBins));
                }
            }
        }
        return null;
    }
}
