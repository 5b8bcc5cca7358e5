/*
 * A row dimension filtered by a from-to range of ordered values.
 */
package com.daltevex.molap.subset;

public interface OrdinalDimension<Row, C, V> extends Dimension<Row> {

    V getValue(Row row);

    V getFrom();

    V getTo();

    void filterRange(V from, V to);

    boolean isActive();

}
