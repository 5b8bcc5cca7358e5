package com.daltevex.molap.subset;

import java.util.Arrays;
import java.util.Date;

/**
 * Histogram-based distribution strategy over sorted numeric values.
 *
 */
public class GenedataDistributionStrategy<Row, Column, Value> implements DistributionDimension.DistributionStrategy<Value, Integer> {

    /**
     * Sorted ascending keys of the non-empty bins only. Empty bins have no entry, so a key is an
     * absolute bin index counted from minBound, not a position in this array.
     */
    private int[] binKeys;
    /**
     * Counts parallel to binKeys; together they add up to totalCount.
     */
    private int[] binCounts;
    private int totalCount;
    private int minPopulation;
    private int minNonZeroPopulation;
    private int maxPopulation;

    private double binWidth;

    private double minBound;
    private double maxBound;

    /**
     * The centre value of the 0 bin
     */
    private double centreBound;
    /**
     * Upper edge of bin 0: the smallest edge aligned to centralValue that is not below the
     * smallest value.
     */
    private double firstBound;
    private double centralValue;
    private Range range;

    /**
     * Total number of bins supported by the implementation.
     */
    public int getNumberOfBins() {
        return getBinCount();
    }

    /**
     * Returns the count at a particular bin.
     *
     * @param bin 0 offset bin number
     */
    public int getCountAtBin(int bin) {
        // binKeys is ascending, so binary search applies; a missing key is an empty bin, whether
        // between populated bins or outside them.
        int binIndex = Arrays.binarySearch(binKeys, bin);
        if (binIndex < 0) {
            /* Requested bin is empty. */
            return 0;
        }
        return binCounts[binIndex];
    }

    @Override
    public double getBinStartValue(Integer bin) {
        // maxBound - minBound equals getBinCount() * binWidth, so this is minBound + bin *
        // binWidth. With minBound 0, width 2 and bin 3 it gives 6.
        return minBound + (maxBound - minBound) * bin / getBinCount();
    }

    @Override
    public double getBinEndValue(Integer bin) {
        return minBound + (maxBound - minBound) * (bin + 1) / getBinCount();
    }

    @Override
    public double getMinValue() {
        return minBound;
    }

    @Override
    public double getMaxValue() {
        return maxBound;
    }

    /**
     * Returns the modal count.
     */
    public int getMaxCount() {
        return maxPopulation;
    }

    @Override
    public boolean isBinnable(Value o) {
        // Only these types can be turned into a double by valueToBin.
        return o != null && (o instanceof Number || o instanceof Date);
    }

    @Override
    public Integer valueToBin(Value value) {
        if (value != null) {
            if (value instanceof Date) {
                // Dates are binned by their epoch milliseconds.
                return getBin(((Date) value).getTime());
            } else if (value instanceof Number) {
                return getBin(((Number) value).doubleValue());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }




    protected GenedataDistributionStrategy() {
        /* empty constructor for extending class */
    }

    public GenedataDistributionStrategy(Number[] _data) {
        this(_data, _data.length);
    }

    public GenedataDistributionStrategy(Number[] _data, int _dataCount) {
        this(_data, _dataCount,
                2.0);
    }

    /**
     * Only the first _dataCount entries are used. They must be sorted ascending, since the
     * quartiles and the range are read by position.
     */
    public GenedataDistributionStrategy(Number[] _data, int _dataCount,
                                        double _coefficient) {
        initFromCoefficient(_data, _dataCount, _coefficient);
    }

    /**
     * Bins are aligned so that _centralValue is the centre of one bin. Data must be sorted
     * ascending and non-empty.
     */
    public GenedataDistributionStrategy(Number[] _data,
                                        double _centralValue, double _binWidth) {
        initBins(_data, _data.length,
                _centralValue, _binWidth);
    }

    private void initFromCoefficient(Number[] _data, int _dataCount,
                                     double _coefficient) {
        if (_dataCount == 0) {
            throw new IllegalArgumentException("Cannot make histogram from empty array.");
        }
        double centralValue = quantile(0.5, _data, _dataCount);
        // Freedman-Diaconis rule: coefficient * interquartile range * n^(-1/3). With 2.0, IQR 4
        // and n 8 the width is 2 * 4 * 0.5 = 4.
        double binWidth = _coefficient
                * (quantile(0.75, _data, _dataCount) - quantile(0.25, _data, _dataCount))
                * Math.pow(_dataCount, -1 / 3.0);
        // NaN or infinite values in the quartiles also lead to the fallback here.
        if (binWidth == 0. || Double.isNaN(binWidth) || Double.isInfinite(binWidth)) {
            // If quartile range is (practically) zero bins would be infinitely small and even binning widespread values
            // would result in some few massive bins and very many empty bins.
            binWidth = (_data[_dataCount - 1].doubleValue() - _data[0].doubleValue()) / 10.0;

            // But if all values are identical this would result in zero bin width again.
            if (binWidth == 0. || Double.isNaN(binWidth) || Double.isInfinite(binWidth)) {
                // If taking 10% of data range still causes zero bins resort to default bin width
                binWidth = 1;
            }
        }
        initBins(_data, _dataCount, centralValue, binWidth);
    }

    private void initBins(Number[] data, int dataCount,
                          double centralValue, double binWidth) {
        if (dataCount == 0) {
            throw new IllegalArgumentException("Cannot make histogram from empty array.");
        }
        // Takes first and last values as minimum and maximum, so this relies on sorted input.
        this.range = new Range(data[0].doubleValue(), data[dataCount - 1].doubleValue());
        this.centralValue = centralValue;
        this.binWidth = binWidth;
        totalCount = dataCount;
        // Each value opens at most one new bin, so dataCount entries suffice. The arrays are
        // trimmed at the end.
        binKeys = new int[totalCount];
        binCounts = new int[totalCount];

        /* Populate histogram. */
        double dataValue;
        // Edges lie at centralValue + binWidth/2 + k * binWidth, which puts centralValue at the
        // centre of a bin. With central 10 and width 4 the edges are ..., 4, 8, 12, 16.
        double firstCentreValue = centralValue + binWidth * .5;
        firstBound = firstCentreValue - binWidth
                * Math.floor((firstCentreValue - data[0].doubleValue()) / binWidth); // left border of 1. bin
        // Mathematically firstBound - data[0] is binWidth times a fraction in [0, 1), so this only
        // catches rounding. Central 10, width 4, data[0] 5: firstBound = 12 - 4 * floor(1.75) = 8,
        // so bin 0 is (4, 8].
        if (data[0].doubleValue() > firstBound) {
            firstBound += binWidth;
        }
        // minBound has to be 1 bin before firstBound
        minBound = firstBound - binWidth;

        centreBound = firstBound - binWidth / 2.;

        // bin is the position in binKeys/binCounts, not the key; dataValue is the upper edge of
        // the current bin. A value equal to that edge stays in the current bin.
        int bin = 0;
        dataValue = firstBound;
        maxBound = firstBound;

        minPopulation = totalCount;
        minNonZeroPopulation = totalCount;
        maxPopulation = 0;

        for (int i = 0; i < dataCount; i++) {
            if (data[i].doubleValue() > dataValue) {
                // Statistics are only taken when a bin is closed, so the last bin never enters the
                // min and max populations.
                if (binCounts[bin] < minPopulation) {
                    minPopulation = binCounts[bin];
                }
                if (binCounts[bin] < minNonZeroPopulation && binCounts[bin] > 0) {
                    minNonZeroPopulation = binCounts[bin];
                }
                if (binCounts[bin] > maxPopulation) {
                    maxPopulation = binCounts[bin];
                }

                /* Next bin(s). */
                int delta = 1 + (int) ((data[i].doubleValue() - dataValue) / binWidth);
                binKeys[bin + 1] = binKeys[bin] + delta;
                bin++;
                dataValue += delta * binWidth;

                maxBound = dataValue;
            }
            binCounts[bin]++;
            /* Next element. */
        }
        if (maxPopulation == 0) {
            maxPopulation = totalCount;	// e.g. if the histogram consists of only one bin
        }

        /* Trim empty bins */
        binKeys = trim(binKeys, ++bin);
        binCounts = trim(binCounts, bin);
    }

    public int getBin(double dataValue) {
        // Negative results are sentinels: -1 below and -2 above the covered range.
        if (dataValue < minBound) {
            return -1;
        }
        if (dataValue > maxBound) {
            return -2;
        }
        // Counted from minBound, so the result is comparable with the keys in binKeys.
        return (int) ((dataValue - minBound) / binWidth);
    }

    private int getBinCount() {
        // Counts empty bins between populated ones too, because the last key is an absolute index.
        return 1 + binKeys[binKeys.length - 1];
    }

    /**
     * Returns the _binWidth in bin units, i.e. differences of lower edges.
     */
    public double getBinWidth() {
        return binWidth;
    }

    /**
     * Gets the central value.
     *
     * @return the central value the bins are aligned to
     */
    public double getCentralValue() {
        return centralValue;
    }

    /**
     * Returns the percentage of population below the bin.
     */
    public double getLowerResidual(int bin) {
        if (bin < 0) {
            /* Under minimal value */
            return 0;
        }
        int sum = 0;
        // Keys are ascending, so the loop stops at the first key not below bin.
        for (int i = 0; i < binKeys.length && binKeys[i] < bin; i++) {
            sum += binCounts[i];
        }
        return sum * 100. / totalCount;
    }

    public int getMaxPopulation() {
        return maxPopulation;
    }

    public int getMinNonZeroPopulation() {
        return minNonZeroPopulation;
    }

    public int getMinPopulation() {
        return minPopulation;
    }

    /**
     * Returns the data range as originally given to the constructor.
     */
    public Range getRange() {
        return range;
    }

    public int getTotalPopulation() {
        return totalCount;
    }

    /**
     * Returns the percentage of population above the bin.
     */
    public double getUpperResidual(int bin) {
        int i;
        // No populated bin lies beyond the last key.
        if (bin + 1 > binKeys[binKeys.length - 1]) {
            /* Over maximal key. */
            return 0;
        }
        int sum = 0;
        // If bin + 1 is not a key, the insertion point is the first populated bin above bin.
        if ((i = Arrays.binarySearch(binKeys, bin + 1)) < 0) {
            i = -(i + 1);
        }
        for (; i < binKeys.length; i++) {
            sum += binCounts[i];
        }
        return sum * 100. / totalCount;
    }

    public String toString() {
        return new StringBuilder("Histogram, range=").append(range)
                .append(", total=").append(totalCount).append(", binWidth=").append(binWidth)
                .append(", centralValue=").append(centralValue).append(", binCount=").append(getBinCount())
                .append(", minRange=").append(getRange().getMin())
                .append(", maxRange=").append(getRange().getMax())
                .append(", range=").append(getRange().getRange())
                .append(", binRange=").append(binWidth * getBinCount())
                .append(", minimumLowerBound=").append(minBound)
                .append(", maximumUpperBound=").append(maxBound)
                .append(", binWidth=").append((maxBound - minBound) / getBinCount())
                .toString();
    }

    /**
     * Linearly interpolated quantile of the first count sorted values.
     */
    private static double quantile(double probability, Number[] data, int count) {
        // With count 4 and probability 0.5 the index is 1.5, giving the mean of data[1] and
        // data[2].
        double index = (count - 1) * probability;
        int lowerIndex = (int) index;
        // Probability 1 lands on the last element, which has no right neighbour to interpolate
        // with.
        if (lowerIndex == count - 1) {
            return data[lowerIndex].doubleValue();
        }
        double h = index - lowerIndex;
        return (1 - h) * data[lowerIndex].doubleValue() + h * data[lowerIndex + 1].doubleValue();
    }

    /**
     * Returns a portion of the given vector.
     */
    public static int[] trim(int[] _vector, int _newLength) {
        // Returns the same array, not a copy, when no trimming is needed. _newLength must not
        // exceed the array length.
        if (_vector.length == _newLength) {
            return _vector;
        }
        int[] result = new int[_newLength];
        System.arraycopy(_vector, 0, result, 0, _newLength);
        return result;
    }

    /**
     * NaN bounds mark an empty range; most operations carry NaN through to their result.
     */
    public static class Range {
        private double min = Double.NaN;
        private double max = Double.NaN;

        /**
         * Returns the minimum of this range.
         *
         * @return the minimum of this range, may be NaN if range is empty
         */
        public double getMin() {
            return min;
        }

        /**
         * Returns the maximum of this range.
         *
         * @return the maximum of this range, may be NaN if range is empty
         */
        public double getMax() {
            return max;
        }

        /**
         * Sets the minimum value.
         *
         * @param minimum the new minimum of this range, may be NaN to indicate an empty range
         */
        public void setMin(double minimum) {
            this.min = minimum;
        }

        /**
         * Sets the maximum value.
         *
         * @param maximum the new maximum of this range, may be NaN to indicate an empty range
         */
        public void setMax(double maximum) {
            this.max = maximum;
        }

        public String toString() {
            return new StringBuilder("[")
                    .append(min)
                    .append(", ")
                    .append(max)
                    .append("]")
                    .toString();
        }

        /**
         * Returns the width of this range.
         * If this range is empty (min > max), {@link Double#NaN} is returned.
         * If the width is infinite, {@link Double#NaN} is also returned
         * (which certainly is a bug in the user code...).
         *
         * @return the width representation of this range
         */
        public double getRange() {
            return Double.isInfinite(max - min) ? Double.NaN : max - min;
        }

        /**
         * Creates a range.
         *
         * @param min the minimum value
         * @param max the maximum value
         */
        public Range(double min, double max) {
            // If min > max or either is NaN, the bounds stay NaN and the range is empty.
            if (min <= max) {
                this.min = min;
                this.max = max;
            }
        }

        /**
         * Creates a range.
         *
         * @param roleModel another range
         */
        public Range(Range roleModel) {
            this.min = roleModel.getMin();
            this.max = roleModel.getMax();
        }

        /**
         * Creates a range that spans all the ranges given.
         * That is, the resulting range will contain all the ranges minimum and maximum.
         *
         * @param ranges array of ranges to create the maximum range form
         */
        public Range(Range[] ranges) {
            // Math.min and Math.max return NaN if either argument is NaN, so one empty range makes
            // the result empty. No ranges also leaves it empty.
            if (ranges.length > 0) {
                min = ranges[0].getMin();
                max = ranges[0].getMax();
                for (int i = 1; i < ranges.length; i++) {
                    min = Math.min(min, ranges[i].getMin());
                    max = Math.max(max, ranges[i].getMax());
                }
            }
        }

        /**
         * Creates a range that spans from the minimum to the maximum value
         * in the array of numbers, ignoring {@link Double#NaN} values.
         *
         * @param data the array of numbers
         */
        public Range(double[] data) {
            widen(data);
        }

        /**
         * Creates a range that spans from the minimum to the maximum value
         * in the array of numbers, ignoring {@link Double#NaN} values.
         *
         * @param data   the array of numbers
         * @param valids the valid array indices
         */
        public Range(double[] data, int[] valids) {
            widen(data, valids);
        }

        /**
         * Creates a range that spans from the minimum to the maximum value
         * in the array of vectors, ignoring {@link Double#NaN} values.
         *
         * @param data the array of vectors
         */
        public Range(double[][] data) {
            for (int i = 0; i < data.length; i++) {
                widen(data[i]);
            }
        }

        /**
         * Scales this range by the factor given.
         * The multiplication is done on both, minimum and maximum.
         * That is, the factor value has to be positive.
         *
         * @param scale the multiplication factor
         * @return the new range
         */
        public Range scale(double scale) {
            // A negative factor makes min greater than max, so the result is an empty range.
            return new Range(min * scale, max * scale);
        }

        public Range log() {
            // Math.log gives NaN for a negative bound and negative infinity for zero. A negative
            // minimum therefore yields an empty range.
            return new Range(Math.log(min), Math.log(max));
        }

        /**
         * Creates a set of sub-ranges that consists of the given number of equal adjacent ranges
         * that are within the original range and span over it fully.
         *
         * @param count the number of ranges to return
         * @return an array of ranges that describe the desired sub-ranges
         */
        public Range[] getSubRanges(int count) {
            Range[] subRanges = new Range[count];
            double min = getMin();
            double range = getRange();
            for (int n = 0; n < subRanges.length; n++) {
                // Neighbouring sub-ranges share their endpoints: [0, 10] with count 4 gives [0,
                // 2.5], [2.5, 5], [5, 7.5], [7.5, 10]. An empty range yields empty sub-ranges.
                subRanges[n] = new Range(min + n * range / subRanges.length,
                        min + (n + 1) * range / subRanges.length);
            }
            return subRanges;
        }

        /**
         * Returns true if the number given is within this range, that is, if
         * it is in any case bigger or equal to the minimum and smaller or equal to the maximum.
         * This is the case for Infinity values if the lower bounds are Infinity as well.
         *
         * @param value the value to check
         * @return true, if it is within range
         */
        public boolean contains(double value) {
            // Every comparison with NaN is false, so an empty range contains nothing.
            return value >= min && value <= max;
        }

        /**
         * Returns a clipped version of the number given, that is, it ensures
         * that the result is in any case bigger or equal to the minimum and smaller or equal to the maximum.
         * For example, a range of [-1, 1] applied to -2 resolves to -1. If the range is [-1, 3] then 0 is restricted to 0.
         *
         * @param value the value to clip
         * @return the clipped value
         */
        public double getClippedValue(double value) {
            // On an empty range the NaN bounds make the result NaN.
            return Math.min(max, Math.max(min, value));
        }

        /**
         * Returns a symmetrical version of this range, for example
         * [-3, 5] would become [-5, 5].
         *
         * @return the symmetrical range to this one
         */
        public Range makeSymmetrical() {
            double border = Math.max(-min, max);
            return new Range(-border, border);
        }

        /**
         * Ensures that the resulting range has at least given width.
         * For example, a range of [-1, 1] and a desired with of 4 results in [-2, 2].
         *
         * @param desiredWidth desired width
         * @return a new range with the desired width or the existing that is higher then the desired width
         */
        public Range ensureWidth(double desiredWidth) {
            // Half of the missing width goes to each side. On an empty range this is NaN and fails
            // the test, so a new empty range is returned.
            double widthOffset = (desiredWidth - getRange()) / 2;
            if (widthOffset <= 0) {
                return this;
            } else {
                return new Range(min - widthOffset, max + widthOffset);
            }
        }

        /**
         * Returns a range that is the given value left and right wider than this one.
         *
         * @param absoluteWidening the increase in width left and right.
         * @return the new range which is bigger than this one
         */
        public Range widenAbsolute(double absoluteWidening) {
            // A negative widening of more than half the width makes min exceed max, giving an
            // empty range.
            return new Range(min - absoluteWidening, max + absoluteWidening);
        }

        /**
         * Returns a range that is wider than this one, relatively to the range size.
         * This means, if for example this range is [0, 5] and the relative widening 0.5 is
         * given, the resulting range will be [-2.5, 7.5].
         *
         * @param relativeWidening the widening factor, normally, it should be between [0..1]
         * @return the resulting range, fulfilling the conditions above
         */
        public Range widenRelative(double relativeWidening) {
            return widenAbsolute((max - min) * relativeWidening);
        }

        public void widen(double[] data) {
            for (int i = 0; i < data.length; i++) {
                if (Double.isNaN(data[i])) {
                    continue;
                }
                // NaN bounds mark an empty range
                min = Double.isNaN(min) ? data[i] : Math.min(data[i], min);
                max = Double.isNaN(max) ? data[i] : Math.max(data[i], max);
            }
        }

        public void widen(double[] data, int[] valids) {
            for (int i = 0; i < valids.length; i++) {
                // valids are positions in data; only those entries are read.
                double value = data[valids[i]];
                if (Double.isNaN(value)) {
                    continue;
                }
                min = Double.isNaN(min) ? value : Math.min(value, min);
                max = Double.isNaN(max) ? value : Math.max(value, max);
            }
        }

        public double[] toDoubleArray() {
            return new double[] { min, max };
        }


    }
}
