package com.daltevex.molap.subset;

/**
 * A dimension divided into categories. It's a MOLAP single-valued binning dimension.
 */
public interface CategoricalDimension<Row, Column, Bin> extends SingleBinningDimension<Row, Bin> {

    /**
     * True only for bins under which at least one binnable row was indexed.
     */
    boolean containsBin(Bin binKey);

}
