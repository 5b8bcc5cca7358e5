package com.daltevex.molap.exporter;

import com.daltevex.common.annotations.GwtIncompatible;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A DataFrameWriter allows to write a DataFrame to some output.
 */
public interface DataFrameWriter {
    void start() throws IOException;

    void writeColumnName(String columnName, boolean hasMore) throws IOException;

    boolean includeType();

    void writeType(Class columnType, boolean hasMore) throws IOException;

    void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object colKey) throws IOException;

    void nextColumn(boolean hasMore) throws IOException;

    void nextRow() throws IOException;

    void close() throws IOException;

    @GwtIncompatible
    void setTimeZone(TimeZone timeZone);
}
