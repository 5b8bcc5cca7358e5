/*
 * Groups columns into a composite key: getValue reads one row across all columns into a tuple in
 * column order. Equality and hashing compare the arrays element by element, so two instances over
 * equal columns share cache entries.
 */
package com.daltevex.molap.table;

import java.util.Arrays;

public class Columns {

    private final Column[] columns;

    public Columns(Column... columns) {
        this.columns = columns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Columns)) {
            return false;
        }

        final Columns other = (Columns) o;

        return Arrays.equals(columns, other.columns);

    }

    @Override
    public int hashCode() {
        return columns != null ? Arrays.hashCode(columns) : 0;
    }

    public ColumnsValue getValue(int row) {

        final Object[] values = new Object[columns.length];

        for (int i = 0; i < columns.length; i++) {
            final Column column = columns[i];

            values[i] = column.getValueAt(row);
        }

        return new ColumnsValue(values);
    }

    /**
     * Row count and rows come from the first column only, so an empty instance throws
     * ArrayIndexOutOfBoundsException here.
     */
    public int getRowCount() {
        return columns[0].getRowCount();
    }

    public Row getRow(int row) {
        return columns[0].getRow(row);
    }
}
