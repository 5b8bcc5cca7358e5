/*
 * Holds one row's key values for use as a hash key; equality uses Arrays.equals, so elements
 * compare with their own equals, nulls match each other, and Integer 1 differs from Double 1.0.
 */
package com.daltevex.molap.table;

import java.util.Arrays;

public class ColumnsValue {

    private final Object[] values;

    public ColumnsValue(Object... values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColumnsValue)) {
            return false;
        }

        final ColumnsValue value = (ColumnsValue) o;

        return Arrays.equals(values, value.values);

    }

    @Override
    public int hashCode() {
        return values != null ? Arrays.hashCode(values) : 0;
    }

    @Override
    public String toString() {

        return "ColumnsValue{" + "values=" + Arrays.toString(values) + '}';
    }
}
