package com.daltevex.molap.subset;

public interface CategoricalDimension<Row, Column, Bin> extends SingleBinningDimension<Row, Bin> {

    boolean containsBin(Bin binKey);

}
