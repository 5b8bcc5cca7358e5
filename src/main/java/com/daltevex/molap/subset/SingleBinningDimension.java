/*
 * A binning dimension in which the SingleBinningStrategy maps each row to a single bin. getBin
 * returns that bin, and the exact filters select rows by bin value.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;

public interface SingleBinningDimension<Row, Bin> extends  BinningDimension<Row, Bin> {

    SingleBinningStrategy<Row, Bin> getBinningStrategy();

    void setBinningStrategy(SingleBinningStrategy<Row, Bin> binningStrategy);

    Bin getBin(Row row);

    @Override
    MutableSelection<Bin> getFilterExact();

    @Override
    void filterExact(Bin... bin);

    @Override
    void filterExactIterable(Iterable<Bin> collection);

    public interface SingleBinningStrategy<Row, Bin> extends BinningStrategy<Row, Bin> {

        Bin rowToBin(Row row);
    }
}
