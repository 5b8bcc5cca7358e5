package com.daltevex.molap.exporter;

import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;

/**
 * A utility to export data frames.
 */
public class DataFrameExporter {

    /**
     * Export data frame as CSV.
     *
     * @param dataFrame the data frame
     * @return the data frame in CSV format
     * @throws IOException in case of an exception
     */
    public static String exportCSV(DataFrame dataFrame) throws IOException {
        return exportDelimited(dataFrame, ",");
    }

    /**
     * Export data frame as delimited file format.
     *
     * @param dataFrame the data frame
     * @param delimiter a delimiter
     * @return the data frame in delimited file format
     * @throws IOException in case of an exception
     */
    protected static String exportDelimited(DataFrame dataFrame, String delimiter) throws IOException {
        // The builder starts with U+FEFF, the byte order mark, so the result always begins with
        // it, even for a frame with no rows or columns.
        StringBuilder sb = new StringBuilder("\uFEFF");
        // Every row ends with "\n". The writer appends into sb, which is read back after export
        // returns.
        DataFrameExporter.export(dataFrame, new DelimitedDataFrameWriter(sb, dataFrame.getColumnCount(), delimiter, "\n"));
        return sb.toString();
    }


    /**
     * Writes the DataFrame
     *
     * Export data frame by using a writer that will do the actual export.
     *
     * @param dataFrame a data frame
     * @param dataFrameWriter a writer
     * @throws IOException in case of an exception
     */
    protected static void export(DataFrame dataFrame, DataFrameWriter writer) throws IOException {
        // The call order is start, header row, optional type row, data rows, then close.
        writer.start();

        // Column names
        for (int columnAddress = 0; columnAddress < dataFrame.getColumnCount(); columnAddress++) {
            final Object colKey = dataFrame.getColumnKey(columnAddress);
            final String columnName = dataFrame.getColumnName(colKey);
            // hasMore is false only for the last column, so delimiters go between names and never
            // after the last one.
            writer.writeColumnName(columnName, columnAddress < dataFrame.getColumnCount() - 1);
        }
        // The header row is always ended. A frame with no columns still produces one empty line.
        writer.nextRow();

        // Types
        if (writer.includeType()) {

            for (int columnAddress = 0; columnAddress < dataFrame.getColumnCount(); columnAddress++) {
                final Object colKey = dataFrame.getColumnKey(columnAddress);
                final Class columnClass = dataFrame.getColumnClass(colKey);
                writer.writeType(columnClass, columnAddress < dataFrame.getColumnCount() - 1);
            }
            writer.nextRow();
        }


        // Data
        for (int rowAddress = 0; rowAddress < dataFrame.getRowCount(); rowAddress++) {
            for (int columnAddress = 0; columnAddress < dataFrame.getColumnCount(); columnAddress++) {
                // A cell whose key lookup, value or write throws is printed and left empty. The
                // finally block still advances the column, so every row keeps the same number of
                // delimiters.
                try {
                    final Object rowKey = dataFrame.getRowKey(rowAddress);
                    final Object colKey = dataFrame.getColumnKey(columnAddress);
                    final Object value = dataFrame.getValueAt(rowKey, colKey);
                    writer.writeCell(value, dataFrame, rowKey, colKey);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    writer.nextColumn(columnAddress < dataFrame.getColumnCount() - 1);
                }
            }
            writer.nextRow();
        }
        writer.close();
    }
}
