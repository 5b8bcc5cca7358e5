/*
 * Assembles a table from column objects: the constructor takes the source table's columns,
 * addColumns appends more, such as derived or lookup columns, and each cell read is delegated to
 * the column at that index.
 */
package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.List;

public class ColumnsTable extends AbstractTable {

    private final List<Column> tableColumns = new ArrayList<Column>();

    public ColumnsTable(Table table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            tableColumns.add(table.getColumn(i));
        }
    }

    public void addColumns(Column... columns) {
        for (Column column : columns) {
            tableColumns.add(column);
        }
    }

    @Override
    public int getRowCount() {
        // The row count comes from the first column alone, so appended columns must have at least
        // as many rows, and a table with no columns throws here.
        return tableColumns.get(0).getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableColumns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableColumns.get(columnIndex).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return tableColumns.get(columnIndex).getType();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return tableColumns.get(columnIndex).getValueAt(rowIndex);
    }

}
