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
    public static String exportCSV(final DataFrame dataFrame) throws IOException {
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
    protected static String exportDelimited(final DataFrame dataFrame, final String delimiter) throws IOException {
        final StringBuilder builder = new StringBuilder();
        export(dataFrame, new DelimitedDataFrameWriter(builder, dataFrame.getColumnCount(), delimiter, "\n"));
        return builder.toString();
    }

    /**
     * Export data frame by using a writer that will do the actual export.
     *
     * @param dataFrame a data frame
     * @param dataFrameWriter a writer
     * @throws IOException in case of an exception
     */
    protected static void export(final DataFrame dataFrame, final DataFrameWriter dataFrameWriter) throws IOException {
        dataFrameWriter.start();

        // Write column names
        for (int col = 0; col < dataFrame.getColumnCount(); col++) {
            dataFrameWriter.writeColumnName(dataFrame.getColumnName(dataFrame.getColumnKey(col)), col < dataFrame.getColumnCount() - 1);
        }
        dataFrameWriter.nextRow();

        // Write optional type information
        if (dataFrameWriter.includeType()) {
            for (int col = 0; col < dataFrame.getColumnCount(); col++) {
                dataFrameWriter.writeType(dataFrame.getColumnClass(dataFrame.getColumnKey(col)), col < dataFrame.getColumnCount() - 1);
            }
            dataFrameWriter.nextRow();
        }

        // Write cells
        for (int row = 0; row < dataFrame.getRowCount(); row++) {
            for (int col = 0; col < dataFrame.getColumnCount(); col++) {
            	try {
            		final Object rowKey = dataFrame.getRowKey(row);
            		final Object columnKey = dataFrame.getColumnKey(col);
            		dataFrameWriter.writeCell(dataFrame.getValueAt(rowKey, columnKey), dataFrame, rowKey, columnKey);
            	} catch (Exception e) {
            		e.printStackTrace();
            	} finally {
                	dataFrameWriter.nextColumn(col < dataFrame.getColumnCount() - 1);
            	}
            }
            dataFrameWriter.nextRow();
        }
        
        
        
        dataFrameWriter.close();
    }
}
