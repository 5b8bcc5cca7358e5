/*
 * Aggregates rows per bin through add and remove, exposing per-bin values, totals and maxima.
 */
package com.daltevex.molap.subset;

public interface Group<Row, Bin> {

    void add(Bin bin, Row row);

    void remove(Bin bin, Row row);

    double getValue(Bin bin);

    double getMaxValue();

    double getActiveMaxValue();

    double getSumValue();

    double getActiveSumValue();

    void reset();
}
