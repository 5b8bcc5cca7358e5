/*
 * Refers to one row of a table by index without copying data, so getValueAt reads the table's
 * current contents; equality, hashing and ordering use the table and the index.
 */
package com.daltevex.molap.table;

/**
 * Row
 *
 */
public class Row implements Comparable {

    private final Table table;
    private final int rowIndex;

    public Row(Table table, int row) {
        this.table = table;
        this.rowIndex = row;
    }

    /**
     * A negative index marks a row that refers to no data.
     */
    public boolean isValid() {
        return rowIndex >= 0;
    }

    public Object getValueAt(int column) {
        return table.getValueAt(rowIndex, column);
    }

    public Table getTable() {
        return table;
    }

    public int getRow() {
        return rowIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Row row = (Row) o;

        // With assertions enabled, rows of different tables may not be compared for equality.
        assert table.equals(row.table) : table + " != " + row.table;

        if (rowIndex != row.rowIndex) {
            return false;
        }
        return !(table != null ? !table.equals(row.table) : row.table != null);

    }

    @Override
    public int hashCode() {
        int hash;
        {
            hash = table != null ? table.hashCode() : 0;
            // For example, a table hash of 7 and row 3 give 31*7+3 = 220.
            hash = 31 * hash + rowIndex;
        }

        return hash;
    }

    @Override
    public int compareTo(Object o) {

        final Row row = (Row) o;

        // Rows of one table sort by index; rows of different tables sort by hashCode, so two such
        // rows with equal hashes compare as 0.
        if (table == null || table.equals(row.table)) {
            if (rowIndex < row.rowIndex) {
                return -1;
            } else if (rowIndex == row.rowIndex) {
                return 0;
            } else {
                return 1;
            }

        } else {
            if (hashCode() < row.hashCode()) {
                return -1;
            } else if (hashCode() == row.hashCode()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public String toString() {
        return "Row{" +
                "factTable=" + table +
                ", row=" + rowIndex +
                '}';
    }
}
