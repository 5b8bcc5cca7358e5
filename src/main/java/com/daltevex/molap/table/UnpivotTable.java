/*
 * Reshapes a table from wide to long form: each source row becomes n output rows, one per
 * unpivoted column. In each output row the kept columns repeat the source value, a name column
 * gives the unpivoted column's name and a value column gives its value. Output row r maps to
 * source row r / n and to unpivoted column r % n, and all values are read from the source on
 * demand. For example, with n = 3 and 2 source rows there are 6 rows, and row 4 maps to source row
 * 1 and the second unpivoted column.
 */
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

    private final Class nameType;

    private Class valueType;

    public UnpivotTable(Table table, String columnName, String valueName, Column... unpivotColumns) {
        this.table = table;

        this.columnName = columnName;
        this.valueName = valueName;
        this.unpivotColumns = unpivotColumns;

        // A source column is left out only if it is equal, by equals and hashCode, to one of the
        // unpivoted columns.
        final Set<Column> set = new HashSet<Column>();
        {
            set.addAll(Arrays.asList(unpivotColumns));
        }

        columns = new ArrayList<Column>();

        for (int i = 0; i < table.getColumnCount(); i++) {
            final Column column = table.getColumn(i);
            if (!set.contains(column)) {
                columns.add(new SourceColumn(column));
            }
        }

        // Names of the unpivoted columns are strings; the values keep a common type only if all unpivoted columns share it
        nameType = String.class;
        // For example, Double, Double, Integer gives Object; with no unpivoted columns the value
        // type stays null and the row count is 0.
        for (Column column : unpivotColumns) {
            if (valueType == null) {
                valueType = column.getType();
            } else if (valueType != column.getType()) {
                valueType = Object.class;
            }
        }

        // These are added after the kept columns, so the name and value columns are always the
        // last two indices.
        columns.add(new VariableColumn());
        columns.add(new ValueColumn());
    }

    @Override
    public int getRowCount() {
        return table.getRowCount() * unpivotColumns.length;
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns.get(columnIndex).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columns.get(columnIndex).getType();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Column column = columns.get(columnIndex);
        return column.getValueAt(rowIndex);
    }

    private final class SourceColumn extends AbstractColumn {

        private final Column column;
        private UnpivotTable unpivotTable;

        private SourceColumn(Column column) {
            this.unpivotTable = UnpivotTable.this;
            this.column = column;
        }

        @Override
        public final String getName() {
            return column.getName();
        }

        @Override
        public final Class getType() {
            return column.getType();
        }

        @Override
        public final int getRowCount() {
            // Each source value repeats n times in a row, which matches the table's row count.
            return column.getRowCount() * unpivotTable.unpivotColumns.length;
        }

        @Override
        public final Row getRow(int row) {
            return null;
        }

        @Override
        public final Object getValueAt(int row) {
            // For example, with n = 3, rows 3, 4 and 5 all read source row 1.
            return column.getValueAt(row / unpivotTable.unpivotColumns.length);
        }

    }

    private final class VariableColumn extends AbstractColumn {

        private UnpivotTable unpivotTable;

        private VariableColumn() {
            this.unpivotTable = UnpivotTable.this;
        }

        @Override
        public final String getName() {
            return unpivotTable.columnName;
        }

        @Override
        public final Class getType() {
            return String.class;
        }

        @Override
        public final int getRowCount() {
            return unpivotTable.table.getRowCount() * unpivotTable.unpivotColumns.length;
        }

        @Override
        public final Row getRow(int row) {
            return null;
        }

        @Override
        public final Object getValueAt(int row) {
            // Names cycle through the unpivoted columns in the given order; for example, with
            // columns q1, q2 and q3, row 4 gives q2.
            return unpivotTable.unpivotColumns[row % unpivotTable.unpivotColumns.length].getName();
        }

    }

    private final class ValueColumn extends AbstractColumn {

        private UnpivotTable unpivotTable;

        private ValueColumn() {
            this.unpivotTable = UnpivotTable.this;
        }

        @Override
        public final String getName() {
            return unpivotTable.valueName;
        }

        @Override
        public final Class getType() {
            // The declared type is the common type found in the constructor, or Object when the
            // unpivoted columns differ.
            return unpivotTable.valueType;
        }

        @Override
        public final int getRowCount() {
            return unpivotTable.table.getRowCount() * unpivotTable.unpivotColumns.length;
        }

        @Override
        public final Row getRow(int row) {
            return null;
        }

        @Override
        public final Object getValueAt(int row) {
            // uc picks the unpivoted column and c the source row; for example, with n = 3, row 5
            // reads the third unpivoted column at source row 1.
            final int uc = row % unpivotTable.unpivotColumns.length;
            final int c = row / unpivotTable.unpivotColumns.length;

            return unpivotTable.unpivotColumns[uc].getValueAt(c);
        }

    }

}
