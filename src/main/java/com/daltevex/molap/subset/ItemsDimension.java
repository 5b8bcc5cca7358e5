/*
 * A row dimension whose selection is exposed as a mutable filter.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.MutableFilter;

public interface ItemsDimension<Row, C, V> extends Dimension<Row> {

    MutableFilter<Row> getFilter();

}
