package com.daltevex.molap.exporter;

import com.daltevex.annotations.GwtIncompatible;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.TimeZone;

/**
 * A writer that writes comma (or other delimiter) separated files.
 */
public class DelimitedDataFrameWriter implements DataFrameWriter {
    /**
     * Delimiter such as a comma.
     */
    private String delimiter;

    /**
     * Delmiter for end of lines.
     */
    private String newLine;

    /**
     * The number of rows written so far.
     */
    private int rowCount = 0;

    /**
     * The number of columns in the current row.
     */
    private int columnsInRow = 0;
    

    /**
     * The total number of columns.
     */
    private int columnCount;

    /**
     * The builder the output is appended to.
     */
    private final StringBuilder builder;

    /**
     * Create a new writer.
     *  @param writer the builder to append to
     * @param columnCount the total number of columns
     * @param delimiter the delimiter
     * @param newLine the new line text
     */
    public DelimitedDataFrameWriter(final StringBuilder writer, final int columnCount, final String delimiter, final String newLine) {
        this.builder = writer;
        this.columnCount = columnCount;
        this.delimiter = delimiter;
        this.newLine = newLine;
    }


    
    /**
     * Start the export.
     * @throws IOException
     */
    public void start() throws IOException {
        
    }

    /**
     * Set the time zone.
     *
     * @param timeZone a time zone
     */
    @GwtIncompatible
    public void setTimeZone(final TimeZone timeZone) {
    
   
    }

    /**
     * Write a column name.
     *
     * @param value the column name
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    public void writeColumnName(final String value, final boolean hasMore) throws IOException {
        if (value != null) {
            String t = value;
            if (t.contains(delimiter) || t.contains("\"") || t.contains("\n")) {
                t = "\"" + t.replaceAll("\"", "\"\"") + "\"";
            }
            builder.append(t);
        }
        nextColumn(hasMore);
    }

    /**
     * Does this writer want type information?
     *
     * @return true if type information is required
     */
    public boolean includeType() {
        return false;
    }

    /**
     * Write the optional type.
     *
     * @param type the optional type
     * @param hasMore true if there will be more types
     */
    public void writeType(final Class type, final boolean hasMore) throws IOException {
    }

    /**
     * Write the value of a cell.
     *
     * @param value the value of a cell
     * @param dataFrame the data frame
     * @param rowKey the row key
     * @param columnKey the column key
     * @throws IOException in case of an exception
     */
    public void writeCell(final Object value, final DataFrame dataFrame, final Object rowKey, final Object columnKey) throws IOException {
        if (value != null) {
        	final String t;
        	if (value instanceof String[]) {
        		String path = "";
        		final String[] values = (String[]) value;
        		for (int i = 0; i < values.length; i++) {
        			String s = values[i];
        			path += s;
        			if (i < values.length - 1) {
        				path += ".";
        			}
        		}
        		t = path;
        	} else {
            	final String base;
            	if (value instanceof Number) {
            		base = numberToString((Number) value);
            	} else {
            		base = value.toString();
            	}
	            if (base.contains(delimiter) || base.contains("\"") || base.contains("\n")) {
	                t = "\"" + base.replaceAll("\"", "\"\"") + "\"";
	            } else {
	            	t = base;
	            }
        	}

            builder.append(t);
        }
    }

	/**
	 * Convert a number to a string. Doubles are rounded to 15 and floats to 6 significant
	 * digits, and null or NaN values become an empty string.
	 * 
	 * @param number the number
	 * @return the string
	 */
	public static String numberToString(final Number number) {
		if (number == null) {
			return "";
		}
		if (number instanceof Double) {
			final double d = number.doubleValue();
			if (Double.isNaN(d)) {
				return "";
			}
			if (Double.isInfinite(d)) {
				return Double.toString(d);
			}
			final BigDecimal bd = new BigDecimal(d, new MathContext(15, RoundingMode.HALF_EVEN));
			return bd.stripTrailingZeros().toPlainString();
		}
		if (number instanceof Float) {
			final float f  = number.floatValue();
			if (Float.isNaN(f)) {
				return "";
			}
			if (Float.isInfinite(f)) {
				return Float.toString(f);
			}
			final BigDecimal bd = new BigDecimal(f, new MathContext(6, RoundingMode.HALF_EVEN));
			return bd.stripTrailingZeros().toPlainString();
		}
		if (number instanceof Long) {
			final long l = number.longValue();
			return Long.toString(l);
		}
		if (number instanceof Integer) {
			final int i = number.intValue();
			return Integer.toString(i);
		}
		if (number instanceof Byte) {
			final byte b = number.byteValue();
			return Byte.toString(b);
		}
		if (number instanceof Short) {
			final short s = number.shortValue();
			return Short.toString(s);
		}
		if (number instanceof BigDecimal) {
			final BigDecimal bd = (BigDecimal) number;
			return bd.toPlainString();
		}
		return number.toString();
	}

    /**
     * Move to the next column.
     *
     * @param hasMore true if there are more columns in this row
     * @throws IOException in case of an exception
     */
    public void nextColumn(final boolean hasMore) throws IOException {
        columnsInRow++;
        if (hasMore) {
            builder.append(delimiter);
        }
    }

    /**
     * Move to the nex row.
     *
     * @throws IOException in case of an exception
     */
    public void nextRow() throws IOException {
        columnsInRow = 0;
        rowCount++;
        builder.append(newLine);
    }

    /**
     * Close the writer.
     *
     * @throws IOException in case of an exception
     */
    public void close() throws IOException {
    }
}
