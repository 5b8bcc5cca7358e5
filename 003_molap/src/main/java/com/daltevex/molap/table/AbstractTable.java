package com.daltevex.molap.table;

public abstract class AbstractTable implements Table {

    @Override
    public TableColumn getColumn(int column) {
        final TableColumn tableColumn;
        {
            tableColumn = new TableColumn(this, column);
        }

        return tableColumn;
    }

    @Override
    public TableColumn findColumn(String name) {
        int index = -1;
        for (int i = 0; i < getColumnCount(); i++) {
            if (name.equals(getColumnName(i))) {
                index = i;
                break;
            }
        }
        assert index >= 0 : "Could not find column named " + name;

        return getColumn(index);
    }

    @Override
    public Row getRow(int row) {
        final Row result;
        {
            result = new Row(this, row);
        }

        return result;
    }

}
