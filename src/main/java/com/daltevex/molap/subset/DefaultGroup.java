/*
 * The three constructors differ only in where the rows come from: a series mapping rows to bins, a
 * single-bin strategy, or a multi-bin strategy that can place one row in several bins. Each
 * constructor feeds rows through add while constructed is false, so sumValue accumulates the
 * totals. It then copies values into initialValues. After that, add and remove move only the
 * active figures, and reset copies the snapshot back.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.series.Series;
import com.daltevex.molap.subset.SingleBinningDimension.SingleBinningStrategy;

import gnu.trove.map.TObjectDoubleMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;
import gnu.trove.procedure.TDoubleProcedure;

/**
 * {@code Group} that keeps, for each bin, the value computed by a reducer over the rows of that bin. The values over all
 * rows are computed once at construction; rows can then be added or removed to update the active values, and
 * {@link #reset()} restores the initial values.
 *
 * @param <Row> rows type parameter
 * @param <Bin> bin type parameter
 */
public class DefaultGroup<Row, Bin> implements Group<Row, Bin> {
    private final Reducer<Row, Bin> reducer;
    /**
     * A snapshot taken once at construction; reset copies it, so later changes to values never
     * reach it.
     */
    private TObjectDoubleMap<Bin> initialValues;
    private TObjectDoubleMap<Bin> values;
    private Double maxValue;
    /**
     * A null maximum means the cached value is stale and is recomputed by scanning values on the
     * next request.
     */
    private Double activeMaxValue;
    /**
     * While false, add also grows sumValue, so sumValue stays fixed at its construction total.
     */
    private boolean constructed = false;
    private double sumValue;
    private double activeSumValue;

    protected Reducer getReducer() {
        return reducer;
    }

    /**
     * Constructor.
     *
     * @param initialCapacity initial capacity
     * @param reducer         reducer
     * @param numberSeries    number series
     */
    public DefaultGroup(final int initialCapacity, final Reducer<Row, Bin> reducer, final Series<Row, Bin> reduced) {
        this.reducer = reducer;
        // The map uses load factor 0.5 and a no-entry value of 0.0, so a bin that was never added
        // reads as 0.
        values = new TObjectDoubleHashMap<>(initialCapacity, 0.5F, 0.0);
        sumValue = 0;

        for (final Row row : reduced.keys()) {
            // The bin of each row is the value the series holds for it.
            add(reduced.get(row), row);
        }
        activeSumValue = sumValue;
        initialValues = new TObjectDoubleHashMap<>(values);
        constructed = true;
    }

    public DefaultGroup(final int initialCapacity, final Reducer<Row, Bin> reducer, final DataFrame<Row, ?, ?> unfilteredDataFrame, final SingleBinningStrategy<Row, Bin> binningStrategy) {
        this.reducer = reducer;
        values = new TObjectDoubleHashMap<>(initialCapacity, 0.5F, 0.0);
        sumValue = 0;

        for (final Row aRow : unfilteredDataFrame.rows()) {
            if (binningStrategy.isBinnable(aRow)) {
                add(binningStrategy.rowToBin(aRow), aRow);
            }
        }
        activeSumValue = sumValue;
        initialValues = new TObjectDoubleHashMap<>(values);
        constructed = true;
    }

    public DefaultGroup(final int initialCapacity, final Reducer<Row, Bin> reducer, final DataFrame<Row, ?, ?> unfilteredDataFrame, final MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy) {
        this.reducer = reducer;
        values = new TObjectDoubleHashMap<>(initialCapacity, 0.5F, 0.0);
        sumValue = 0;

        for (final Row aRow : unfilteredDataFrame.rows()) {
            if (binningStrategy.isBinnable(aRow)) {
                final Bin[] bins = binningStrategy.rowToBins(aRow);
                // A row in several bins is added once per bin, so its number counts once per bin.
                // For example, a row with number 5 in bins A and B adds 10 to sumValue.
                for (int i = 0; i < bins.length; i++) {
                    final Bin bin = bins[i];
                    add(bin, aRow);
                }
            }
        }

        activeSumValue = sumValue;
        initialValues = new TObjectDoubleHashMap<>(values);
        constructed = true;
    }

    @Override
    public void add(final Bin aBin, final Row aRow) {
        // The reducer updates the bin's value in the map, and the returned value is the candidate
        // for both maximums.
        final double value = reducer.add(values, aBin, aRow);
        if (activeMaxValue == null) {
            activeMaxValue = value;
        } else {
            activeMaxValue = Math.max(activeMaxValue, value);
        }

        if (maxValue == null) {
            maxValue = value;
        } else {
            maxValue = Math.max(maxValue, value);
        }

        final Number number = reducer.getNumber(aRow);
        if (number != null) {
            final double v = number.doubleValue();
            if (!constructed) {
                sumValue += v;
            }
            activeSumValue += v;
        }
    }

    @Override
    public void remove(final Bin bin, final Row row) {
        // This check runs before the removal, which can lower the bin's value. For example, with
        // an active maximum of 7 held by bin A, removing a row from A clears the cache so the next
        // request rescans.
        final boolean isMax = activeMaxValue != null && activeMaxValue <= values.get(bin);
        reducer.remove(values, bin, row);
        if (isMax) {
            // Make sure that we recompute the activeMaxValue for the next request.
            activeMaxValue = null;
        }

        final Number number = reducer.getNumber(row);
        if (number != null) {
            final double v = number.doubleValue();
            activeSumValue -= v;
        }
    }

    private static final class MaxProcedure implements TDoubleProcedure {
        /**
         * Starts at 0, so an empty map yields a maximum of 0.
         */
        double max = 0;

        @Override
        public final boolean execute(final double value) {
            max = Math.max(max, value);
            return true;
        }
    }

    private double computeMax() {
        final MaxProcedure maxProcedure = new MaxProcedure();
        values.forEachValue(maxProcedure);
        return maxProcedure.max;
    }

    @Override
    public double getValue(final Bin bin) {
        return values.get(bin);
    }

    @Override
    public double getMaxValue() {
        // maxValue stays null only if construction added no rows; the scan then returns 0 for the
        // empty map.
        if (maxValue == null) {
            maxValue = computeMax();
        }
        return maxValue;
    }

    @Override
    public double getActiveMaxValue() {
        if (activeMaxValue == null) {
            activeMaxValue = computeMax();
        }
        return activeMaxValue;
    }

    @Override
    public double getSumValue() {
        return sumValue;
    }

    @Override
    public double getActiveSumValue() {
        return activeSumValue;
    }

    @Override
    public void reset() {
        // The active maximum is cleared so the next request rescans the restored values. The
        // values map is replaced by a copy so later adds and removes leave the snapshot intact.
        activeSumValue = sumValue;
        activeMaxValue = null;
        values = new TObjectDoubleHashMap<Bin>(initialValues);
    }
}
