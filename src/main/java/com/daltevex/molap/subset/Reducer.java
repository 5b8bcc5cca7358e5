/*
 * Updates per-bin doubles in a Trove map as rows enter or leave bins.
 */
package com.daltevex.molap.subset;

import gnu.trove.map.TObjectDoubleMap;

public interface Reducer<Row, Bin> {

    double add(TObjectDoubleMap<Bin> rows, Bin bin, Row row);

    double remove(TObjectDoubleMap<Bin> rows, Bin bin, Row row);

    Number getNumber(Row row);
}
