package com.daltevex.molap.table;

/**
 * An enhanced view on the native {@link javax.swing.table.TableModel}. Instead of looking at rows and columns of
 * values, we focus on column and row objects.
 */
public interface Table {

    public Column getColumn(int column);

    public Column findColumn(String name);

    public Row getRow(int row);

    public int getRowCount();

    public int getColumnCount();

    public String getColumnName(int columnIndex);

    public Class<?> getColumnClass(int columnIndex);

    public Object getValueAt(int rowIndex, int columnIndex);

}
