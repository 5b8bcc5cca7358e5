/*
 * A binning dimension whose strategy may put one row in several bins, so getBins returns an
 * iterable rather than a single bin. Besides exact-bin filtering, it builds a SortedArrayFilter
 * per bin; these filters combine through and/or and evaluate to an int array.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;

public interface MultiBinningDimension<Row, Bin> extends BinningDimension<Row, Bin> {

    MultiBinningStrategy<Row, Bin> getBinningStrategy();

    void setBinningStrategy(MultiBinningStrategy<Row, Bin> binningStrategy);

    @Override
    Iterable<Bin> getBins(Row row);

    @Override
    MutableSelection<Bin> getFilterExact();

    @Override
    void filterExact(Bin... bin);

    @Override
    void filterExactIterable(Iterable<Bin> collection);

    /* sorted array filter methods */
    SortedArrayFilter<Bin> createSortedArrayFilter(Bin bin);

    AbstractMultiBinningDimension.DefaultSortedArrayFilter getDefaultSortedArrayFilter();

    public interface MultiBinningStrategy<Row, Bin> extends BinningStrategy<Row, Bin> {

        /**
         * Gives the row's bins as an array, since one row can map to several bins.
         */
        Bin[] rowToBins(Row row);
    }

    public interface SortedArrayFilter<Bin> {

        int[] evaluate();

        /* Filter Operations */
        SortedArrayFilter<Bin> or(SortedArrayFilter<Bin> arrayFilter);

        SortedArrayFilter<Bin> or(Iterable<SortedArrayFilter<Bin>> arrayFilters);

        SortedArrayFilter<Bin> and(SortedArrayFilter<Bin> arrayFilter);

        SortedArrayFilter<Bin> and(Iterable<SortedArrayFilter<Bin>> arrayFilters);
    }

}
