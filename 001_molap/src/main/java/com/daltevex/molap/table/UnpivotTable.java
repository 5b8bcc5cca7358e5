package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unpivot transformer
 *
 */
public class UnpivotTable extends AbstractTable {

    private final Table table;
    private final String columnName;
    private final String valueName;
    private final Column[] unpivotColumns;
    private final List<Column> columns;
    private final Class commonColumnType;
    private Class commonValueType;

    public UnpivotTable(final Table table, final String columnName, final String valueName, final Column... unpivotColumns) {
        this.table = table;
        this.columnName = columnName;
        this.valueName = valueName;
        this.unpivotColumns = unpivotColumns;

        final Set<Column> set = new HashSet<Column>();
        set.addAll(Arrays.asList(unpivotColumns));
        
        columns = new ArrayList<Column>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            final Column column = table.getColumn(c);
            if (!set.contains(column)) {
                columns.add(new OriginalColumn(column));
            }
        }
        commonColumnType = String.class;
        for (Column column : unpivotColumns) {
            if (commonValueType == null) {
                commonValueType = column.getType();
            } else if (commonValueType != column.getType()) {
                commonValueType = Object.class;
            }
        }

        columns.add(new UnipivotColumn());
        columns.add(new UnipivotValue());
    }

    public int getRowCount() {
        return table.getRowCount() * unpivotColumns.length;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(final int columnIndex) {
        return columns.get(columnIndex).getName();
    }

    public Class<?> getColumnClass(final int columnIndex) {
        return columns.get(columnIndex).getType();
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return columns.get(columnIndex).getValueAt(rowIndex);
    }

    private class OriginalColumn extends AbstractColumn {
        private final Column column;

        private OriginalColumn(final Column column) {
            this.column = column;
        }

        public String getName() {
            return column.getName();
        }

        public Class getType() {
            return column.getType();
        }

        public int getRowCount() {
            return column.getRowCount() * unpivotColumns.length;
        }

        public Row getRow(int row) {
            return null;
        }

        public Object getValueAt(int row) {
            return column.getValueAt(row / unpivotColumns.length);
        }
    }

    private class UnipivotColumn extends AbstractColumn {

        public String getName() {
            return columnName;
        }

        public Class getType() {
            return String.class;
        }

        public int getRowCount() {
            return table.getRowCount() * unpivotColumns.length;
        }

        public Row getRow(int row) {
            return null;
        }

        public Object getValueAt(int row) {
            return unpivotColumns[row % unpivotColumns.length].getName();
        }
    }

    private class UnipivotValue extends AbstractColumn {

        public String getName() {
            return valueName;
        }

        public Class getType() {
            return commonValueType;
        }

        public int getRowCount() {
            return table.getRowCount() * unpivotColumns.length;
        }

        public Row getRow(int row) {
            return null;
        }

        public Object getValueAt(int row) {
            return unpivotColumns[row % unpivotColumns.length].getValueAt(row / unpivotColumns.length);
        }
    }

}
