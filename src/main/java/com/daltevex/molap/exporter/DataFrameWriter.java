package com.daltevex.molap.exporter;

import com.daltevex.common.annotations.GwtIncompatible;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A DataFrameWriter allows to write a DataFrame to some output.
 *
 * A writer that can be used to perform a custom export.
 */
public interface DataFrameWriter {
    /**
     * Start the export.
     * @throws IOException
     */
    void start() throws IOException;

    /**
     * Write a column name.
     *
     * @param columnName the column name
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    void writeColumnName(String columnName, boolean hasMore) throws IOException;

    /**
     * Does this writer want type information?
     *
     * @return true if type information is required
     */
    boolean includeType();

    /**
     * Write the optional type.
     *
     * @param type optional type information
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    void writeType(Class columnType, boolean hasMore) throws IOException;

    /**
     * Write the value of a cell.
     *
     * @param value the value of a cell
     * @param dataFrame the data frame
     * @param rowKey the row key
     * @param columnKey the column key
     * @throws IOException in case of an exception
     */
    void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object colKey) throws IOException;

    /**
     * Move to the next column.
     *
     * @param hasMore true if there are more columns in this row
     * @throws IOException in case of an exception
     */
    void nextColumn(boolean hasMore) throws IOException;

    /**
     * Move to the nex row.
     *
     * @throws IOException in case of an exception
     */
    void nextRow() throws IOException;

    /**
     * Close the writer.
     *
     * @throws IOException in case of an exception
     */
    void close() throws IOException;

    /**
     * Set the time zone.
     *
     * @param timeZone a time zone
     */
    @GwtIncompatible
    void setTimeZone(TimeZone timeZone);
}
