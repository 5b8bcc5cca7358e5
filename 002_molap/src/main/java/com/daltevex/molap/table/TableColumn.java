package com.daltevex.molap.table;

public class TableColumn extends AbstractColumn {

    private final Table table;
    private final int columnIndex;
    private final String name;


    public TableColumn(Table table, int column) {
        this.table = table;
        this.columnIndex = column;
        this.name = null;
    }

    @Override
    public String getName() {
        return table.getColumnName(columnIndex);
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TableColumn column = (TableColumn) o;

        assert table.equals(column.table) : table + " != " + column.table;

        if (columnIndex != column.columnIndex) return false;
        if (table != null ? !table.equals(column.table) : column.table != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (table != null ? table.hashCode() : 0);
        result = 31 * result + columnIndex;
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }
}
