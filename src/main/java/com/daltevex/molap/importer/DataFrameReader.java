package com.daltevex.molap.importer;

/**
 * Interface for a cursor reading rows and columns from a data frame.
 *
 */
public interface DataFrameReader {

    /**
     * Overloads Object.getClass() with a column index; the no-argument getClass() still returns
     * the reader's own class.
     */
    Object getColumnName(int column);

    Class getClass(int i);

    int getColumnCount();

    int getRowCount();

    void nextRow();

    Object nextColumn();

    boolean hasMoreRow();

    boolean hasMoreColumn();

    void close();

    int getLineNumber();

    int getRow();

    int getColumn();

    boolean isHasClassHeader();
}
