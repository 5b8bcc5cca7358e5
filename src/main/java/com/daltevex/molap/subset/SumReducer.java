/*
 * Keeps running per-bin sums in a Trove object-to-double map, adding or subtracting a row's
 * numeric value from its bin. Values that are not numbers leave the map untouched, and each call
 * returns the bin's resulting sum.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.series.Series;

import gnu.trove.map.TObjectDoubleMap;

/**
 * Standard implementation of a {@link com.daltevex.molap.subset.Reducer} that computes the sum.
 */
public class SumReducer<Row, Bin> implements Reducer<Row, Bin> {

    private final Series<Row, ?> series;

    /**
     * Creates a new sum reducer.
     * @param series series
     */
    public SumReducer(Series<Row, Bin> series) {
        this.series = series;
    }

    @Override
    public double add(TObjectDoubleMap<Bin> existingValue, Bin bin, Row row) {
        // A missing bin reads as the map's no-entry value, so the first added row starts from it.
        double newValue = existingValue.get(bin);
        Number number = getNumber(row);
        // Example: bin sum 5.0 and row value 2 gives 7.0 on add and 3.0 on remove; a non-number
        // returns 5.0 unchanged.
        if (number != null) {
            newValue += number.doubleValue();
            existingValue.put(bin, newValue);
        }
        return newValue;
    }

    @Override
    public double remove(TObjectDoubleMap<Bin> existingValue, Bin bin, Row row) {
        double newValue = existingValue.get(bin);
        Number number = getNumber(row);
        if (number != null) {
            newValue -= number.doubleValue();
            existingValue.put(bin, newValue);
        }
        return newValue;
    }

    @Override
    public Number getNumber(Row row) {
        Number number = null;
        // Anything that is not a Number, including null, yields null and is ignored by add and
        // remove.
        Object object = series.get(row);
        if (object instanceof Number) {
            number = (Number) object;
        }
        return number;
    }
}
