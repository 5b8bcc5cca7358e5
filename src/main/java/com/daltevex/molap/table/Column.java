package com.daltevex.molap.table;

/**
 * Column
 */
public interface Column {

    /**
     * Returns the column name.
     *
     * @return column name
     */
    public String getName();

    /**
     * Returns the column type.
     *
     * @return column type
     */
    public Class getType();

    /**
     * Returns the number of rows in this column.
     *
     * @return row count
     */
    public int getRowCount();

    /**
     * Returns the corresponding row.
     *
     * @param row row index
     *
     * @return row
     */
    public Row getRow(final int row);

    /**
     * Returns the value of the specified row.
     *
     * @param row row index
     *
     * @return value
     */
    public Object getValueAt(final int row);

    /**
     * Each operation has a scalar form and a form taking another column, and all return a Column,
     * so calls can be chained.
     */
    public Column add(double d);
    public Column add(Column column);
    public Column subtract(double d);
    public Column substract(Column column);
    public Column multiply(double d);
    public Column multiply(Column column);
    public Column divide(double d);
    public Column divide(Column column);
    public Column pow(double d);
    public Column pow(Column column);
}
