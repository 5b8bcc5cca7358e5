/*
 * Defines the contract for a dimension whose rows are assigned to bins, covering bin listing,
 * exact-bin filtering with optional inversion, lookups in both directions between rows and bins,
 * density figures per bin and over all bins, and the active row indices as either an int array or
 * a Trove int set.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;
import com.daltevex.utils.RandomAccessIterable;

import gnu.trove.set.TIntSet;

/**
 * A dimension divided into bins.
 */
public interface BinningDimension<Row, Bin> extends Dimension<Row> {
    RandomAccessIterable<Bin> getBins();

    RandomAccessIterable<Bin> getActiveBins();

    MutableSelection<Row> getSelection();
    MutableSelection<Bin> getFilterExact();

    /**
     * Varargs and Iterable forms of the same exact-bin filter.
     */
    void filterExact(Bin... keys);
    void filterExactIterable(Iterable<Bin> keys);

    boolean getInverseFilter();
    void setInverseFilter(boolean inverseFilter);

    /**
     * The Iterable return allows a row to belong to more than one bin.
     */
    Iterable<Bin> getBins(Row rowKey);
    Iterable<Row> getRows(Bin bin);

    /**
     * Returns the Group over this BinningDimension
     *
     * Returns the group for the given reducer.
     */
    Group<Row,Bin> getGroup(Reducer<Row, Bin> reducer);
    
    double getDensity(Bin bin);
    double getActiveDensity(Bin bin);
    double getFilterDensity(Bin bin);
    double getSelectionDensity(Bin bin);
    
    double getMaxDensity();
    double getMaxActiveDensity();

    double getSumDensity();
    double getSumActiveDensity();

    public static interface BinningStrategy<Row, Bin> {
        /**
         * The parameter is typed Row though named column.
         */
        boolean isBinnable(Row column);
    }

    int[] getActiveIndicesUsingArrays();

    TIntSet getActiveIndicesUsingHashSet();

}
