package com.daltevex.molap.table;

import java.io.PrintStream;

/**
 * Table interface.
 *
 * An enhanced view on the native {@link javax.swing.table.TableModel}. Instead of looking at rows and columns of
 * values, we focus on column and row objects.
 */
public interface Table {

    /**
     * Returns the corresponding column.
     *
     * @param column column index
     *
     * @return table column
     */
    public Column getColumn(final int column);

    /**
     * Returns the corresponding column.
     *
     * @param name column name
     *
     * @return table column
     */
    public Column findColumn(final String name);

    /**
     * Returns the corresponding row.
     *
     * @param row row index
     *
     * @return table row
     */
    public Row getRow(final int row);

    /**
     * Prints the table.
     *
     * @param out     the print stream
     * @param caption table caption
     * @param html    print as html
     */
    public void print(final PrintStream out, final String caption, final boolean html);

    /**
     * Returns the row count.
     *
     * @return row count
     */
    public int getRowCount();

    /**
     * Returns the column count.
     *
     * @return column count
     */
    public int getColumnCount();

    /**
     * Returns the column name for the specified column.
     *
     * @param column column index
     *
     * @return column name
     */
    public String getColumnName(final int column);

    /**
     * Returns the column class for the specified column.
     *
     * @param columnIndex column index
     *
     * @return column class
     */
    public Class<?> getColumnClass(int columnIndex);

    /**
     * Returns the value of the specified cell.
     *
     * @param row row index
     * @param column column index
     * @return the value of the specified cell
     */
    public Object getValueAt(final int row, final int column);

}
