package com.daltevex.molap.exporter;

import com.daltevex.annotations.GwtIncompatible;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A writer that can be used to perform a custom export.
 */
public interface DataFrameWriter {
    /**
     * Start the export.
     * @throws IOException
     */
    public void start() throws IOException;

    /**
     * Write a column name.
     *
     * @param columnName the column name
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    public void writeColumnName(final String columnName, final boolean hasMore) throws IOException;

    /**
     * Does this writer want type information?
     *
     * @return true if type information is required
     */
    public boolean includeType();

    /**
     * Write the optional type.
     *
     * @param type optional type information
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    public void writeType(final Class type, final boolean hasMore) throws IOException;

    /**
     * Write the value of a cell.
     *
     * @param value the value of a cell
     * @param dataFrame the data frame
     * @param rowKey the row key
     * @param columnKey the column key
     * @throws IOException in case of an exception
     */
    public void writeCell(final Object value, final DataFrame dataFrame, final Object rowKey, final Object columnKey) throws IOException;

    /**
     * Move to the next column.
     *
     * @param hasMore true if there are more columns in this row
     * @throws IOException in case of an exception
     */
    public void nextColumn(final boolean hasMore) throws IOException;

    /**
     * Move to the nex row.
     *
     * @throws IOException in case of an exception
     */
    public void nextRow() throws IOException;

    /**
     * Close the writer.
     *
     * @throws IOException in case of an exception
     */
    public void close() throws IOException;

    /**
     * Set the time zone.
     *
     * @param timeZone a time zone
     */
    @GwtIncompatible
    public void setTimeZone(final TimeZone timeZone);

   
}
