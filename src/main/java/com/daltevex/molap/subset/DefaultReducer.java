/*
 * Counts rows per bin. add raises a bin's count by one and returns it; remove lowers it, dropping
 * the entry and returning 0 at one or below. Every row weighs 1.
 */
package com.daltevex.molap.subset;

import gnu.trove.map.TObjectDoubleMap;

public class DefaultReducer<Row, Bin> implements Reducer<Row, Bin> {

    private static Number one = 1;

    public double add(final TObjectDoubleMap<Bin> sums, final Bin bin, final Row row) {
        return sums.adjustOrPutValue(bin, 1, 1);
    }

    public double remove(final TObjectDoubleMap<Bin> sums, final Bin bin, final Row row) {
        if (sums.get(bin) > 1) {
            sums.adjustValue(bin, -1);
            return sums.get(bin);
        } else {
            sums.remove(bin);
            return 0;
        }
    }

    @Override
    public Number getNumber(Row row) {
        return one;
    }

}
