/*
 * Serves a table from arrays kept as given, with values indexed [row][column]. The row count is
 * the outer array length and the column count is the length of the names array, so each row array
 * and the classes array must be at least that long. Indexes come from the parent class.
 */
package com.daltevex.molap.table;

public class SimpleTable extends AbstractIndexedTable {

    private final String[] columnNames;
    private final Class[] columnClasses;
    private final Object[][] values;

    public SimpleTable(String[] names, Class[] classes, Object[][] values) {
        this.columnNames = names;
        this.columnClasses = classes;
        this.values = values;
    }

    @Override
    public int getRowCount() {
        return values.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return values[rowIndex][columnIndex];
    }

}
