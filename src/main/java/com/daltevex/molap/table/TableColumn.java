/*
 * Presents one column of a table as a column object, forwarding every call with the fixed column
 * index, so it always reflects the table's current data. Equality and hashing use the table and
 * index, so separate instances for the same column act as one key in sets and maps.
 */
package com.daltevex.molap.table;

/**
 * Table column
 *
 */
public class TableColumn extends AbstractColumn {

    private final Table table;
    private final int columnIndex;
    private final String name;

    public TableColumn(Table table, int column) {
        this.table = table;
        this.columnIndex = column;
        this.name = null;
    }

    /**
     * Falls back to the table's column name when no name is held.
     */
    @Override
    public String getName() {
        if (name != null) {
            return name;
        } else {
            return table.getColumnName(columnIndex);
        }
    }

    @Override
    public Class getType() {
        return table.getColumnClass(columnIndex);
    }

    @Override
    public int getRowCount() {
        return table.getRowCount();
    }

    @Override
    public Row getRow(int row) {
        return table.getRow(row);
    }

    @Override
    public Object getValueAt(int row) {
        return table.getValueAt(row, columnIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TableColumn column = (TableColumn) o;

        // With assertions enabled, columns of different tables may not be compared for equality.
        assert table.equals(column.table) : table + " != " + column.table;

        if (columnIndex != column.columnIndex) {
            return false;
        }
        return !(table != null ? !table.equals(column.table) : column.table != null);

    }

    @Override
    public int hashCode() {
        int hash;
        {
            hash = table != null ? table.hashCode() : 0;
            hash = 31 * hash + columnIndex;
        }

        return hash;
    }

    @Override
    public String toString() {
        return getName();
    }
}
