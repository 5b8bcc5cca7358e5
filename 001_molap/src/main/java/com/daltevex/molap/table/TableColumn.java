package com.daltevex.molap.table;

/**
 * Table column
 *
 */
public class TableColumn extends AbstractColumn {

    private final Table table;
    private final int column;
    private final String name;

    public TableColumn(final Table table, final int column) {
        this.table = table;
        this.column = column;
        this.name = null;
    }

    public String getName() {
        if (name != null) {
            return name;
        } else {
            return table.getColumnName(column);
        }
    }

    public Class getType() {
        return table.getColumnClass(column);
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public Row getRow(final int row) {
        return table.getRow(row);
    }

    public Object getValueAt(final int row) {
        return table.getValueAt(row, column);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TableColumn column1 = (TableColumn) o;

        assert table.equals(column1.table) : table + " != " + column1.table;

        if (column != column1.column) {
            return false;
        }
        return table != null ? table.equals(column1.table) : column1.table == null;

    }

    @Override
    public int hashCode() {
        int result = table != null ? table.hashCode() : 0;
        result = 31 * result + column;
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }
}
