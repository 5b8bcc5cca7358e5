package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.series.Series;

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
    private TObjectDoubleMap<Bin> initialValues;
    private TObjectDoubleMap<Bin> values;
    private Double maxValue;
    private Double activeMaxValue;
    private boolean constructed = false;
    private double sumValue;
    private double activeSumValue;

    /**
     * Constructor.
     *
     * @param initialCapacity initial capacity
     * @param reducer         reducer
     * @param numberSeries    number series
     */
    public DefaultGroup(int initialCapacity, Reducer<Row, Bin> reducer, Series<Row, Bin> numberSeries) {
        this.reducer = reducer;

        this.values = new TObjectDoubleHashMap<Bin>(initialCapacity, 0.5f, 0.0);
        sumValue = 0;
        for (Row row : numberSeries.keys()) {
            final Bin bin = numberSeries.get(row);
            add(bin, row);
        }
        activeSumValue = sumValue;

        initialValues = new TObjectDoubleHashMap<Bin>(values);

        constructed = true;
    }

    public DefaultGroup(int initialCapacity, Reducer<Row, Bin> reducer, DataFrame<Row, ?, ?> dataFrame, SingleBinningDimension.SingleBinningStrategy<Row, Bin> binningStrategy) {
        this.reducer = reducer;

        values = new TObjectDoubleHashMap<Bin>(initialCapacity, 0.5f, 0.0);
        sumValue = 0;
        for (Row row : dataFrame.rows()) {
            if (binningStrategy.isBinnable(row)) {
                Bin bin = binningStrategy.rowToBin(row);
                add(bin, row);
            }
        }
        activeSumValue = sumValue;

        initialValues = new TObjectDoubleHashMap<Bin>(values);

        constructed = true;
    }

    public DefaultGroup(int initialCapacity, Reducer<Row, Bin> reducer, DataFrame<Row, ?, ?> dataFrame, MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy) {
        this.reducer = reducer;

        values = new TObjectDoubleHashMap<Bin>(initialCapacity, 0.5f, 0.0);
        sumValue = 0;
        for (Row row : dataFrame.rows()) {
            if (binningStrategy.isBinnable(row)) {
                Bin[] bins = binningStrategy.rowToBins(row);
                for (Bin bin : bins) {
                    add(bin, row);
                }
            }
        }
        activeSumValue = sumValue;

        initialValues = new TObjectDoubleHashMap<Bin>(values);

        constructed = true;
    }

    protected Reducer getReducer() {
        return reducer;
    }

    @Override
    public void add(Bin bin, Row row) {
        double value = reducer.add(values, bin, row);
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

        Number number = reducer.getNumber(row);
        if (number != null) {
            double v = number.doubleValue();
            if (!constructed) {
                sumValue += v;
            }
            activeSumValue += v;
        }
    }

    @Override
    public void remove(Bin bin, Row row) {
        boolean check = (activeMaxValue != null) && (activeMaxValue <= values.get(bin));

        reducer.remove(values, bin, row);

        // Make sure that we recompute the activeMaxValue for the next request.
        if (check) {
            activeMaxValue = null;
        }

        Number number = reducer.getNumber(row);
        if (number != null) {
            double v = number.doubleValue();
            activeSumValue -= v;
        }
    }

    private double computeMax() {
        class Max implements TDoubleProcedure {
            double max = 0;

            @Override
            public final boolean execute(final double value) {
                max = Math.max(max, value);
                return true;
            }
        }

        Max m = new Max();
        values.forEachValue(m);
        return m.max;
    }

    @Override
    public double getValue(Bin bin) {
        return values.get(bin);
    }

    @Override
    public double getMaxValue() {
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
        activeSumValue = sumValue;
        activeMaxValue = null;

        values = new TObjectDoubleHashMap<Bin>(initialValues);
    }
}
