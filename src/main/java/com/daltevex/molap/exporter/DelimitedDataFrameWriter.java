package com.daltevex.molap.exporter;

import com.daltevex.common.annotations.GwtIncompatible;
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
     * The builder the output is appended to.
     */
    private final StringBuilder builder;
    /**
     * The total number of columns.
     */
    private int columnCount;
    /**
     * The number of rows written so far.
     */
    private int rowIndex = 0;
    /**
     * The number of columns in the current row.
     */
    private int columnIndex = 0;
    /**
     * Delimiter such as a comma.
     */
    private String delimiter;
    /**
     * Delmiter for end of lines.
     */
    private String newLine;

    /**
     * Create a new writer.
     *  @param writer the builder to append to
     * @param columnCount the total number of columns
     * @param delimiter the delimiter
     * @param newLine the new line text
     */
    public DelimitedDataFrameWriter(StringBuilder builder, int columnCount, String delimiter, String newLine) {
        this.builder = builder;
        this.columnCount = columnCount;
        this.delimiter = delimiter;
        this.newLine = newLine;
    }

    /**
     * Start the export.
     * @throws IOException
     */
    @Override
    public void start() throws IOException {

    }

    /**
     * Set the time zone.
     *
     * @param timeZone a time zone
     */
    @Override
    @GwtIncompatible
    public void setTimeZone(TimeZone timeZone) {
    }

    /**
     * Write a column name.
     *
     * @param value the column name
     * @param hasMore true if there will be more column names
     * @throws IOException in case of an exception
     */
    @Override
    public void writeColumnName(String columnName, boolean hasMore) throws IOException {
        // A null name writes nothing but still advances the column, so the delimiters stay
        // aligned.
        if (columnName != null) {
            // A name containing the delimiter, a quote or "\n" is wrapped in quotes, with inner
            // quotes doubled: a"b becomes "a""b".
            if (columnName.contains(delimiter) || columnName.contains("\"") || columnName.contains("\n")) {
                columnName = "\"" + columnName.replaceAll("\"", "\"\"") + "\"";
            }
            builder.append(columnName);
        }
        nextColumn(hasMore);
    }

    /**
     * Does this writer want type information?
     *
     * @return true if type information is required
     */
    @Override
    public boolean includeType() {
        // Delimited output has no type row, so writeType is never reached from the exporter.
        return false;
    }

    /**
     * Write the optional type.
     *
     * @param type the optional type
     * @param hasMore true if there will be more types
     */
    @Override
    public void writeType(Class columnType, boolean hasMore) throws IOException {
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
    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object colKey) throws IOException {
        // A null value writes nothing. Unlike writeColumnName, this method never adds the
        // delimiter; the exporter's nextColumn call does.
        if (value != null) {
            String v;
            // Array elements are joined with ".": {"a","b","c"} gives a.b.c. An empty array gives
            // an empty cell, and null elements become "null" through string concatenation.
            if (value instanceof String[]) {
                final String[] array = (String[]) value;
                v = "";
                for (int j = 0; j < array.length; j++) {
                    final String s = array[j];
                    v += s;
                    if (j < array.length - 1) {
                        v += ".";
                    }
                }
            } else {
                if (value instanceof Number) {
                    v = numberToString((Number) value);
                } else {
                    v = value.toString();
                }
            }

            // Cells are quoted by the same rule as column names.
            if (v.contains(delimiter) || v.contains("\"") || v.contains("\n")) {
                v = "\"" + v.replaceAll("\"", "\"\"") + "\"";
            }

            builder.append(v);
        }
    }

    /**
     * Convert a number to a string. Doubles are rounded to 15 and floats to 6 significant
     * digits, and null or NaN values become an empty string.
     * 
     * @param number the number
     * @return the string
     */
    public static String numberToString(Number number) {
        // Null and NaN both become an empty cell. Infinities stay "Infinity" or "-Infinity".
        if (number == null) return "";

        if (number instanceof Double) {
            final double d = ((Double) number).doubleValue();
            if (Double.isNaN(d)) return "";
            if (Double.isInfinite(d)) return Double.toString(d);
            // BigDecimal(double) holds the exact binary value. Rounding to 15 significant digits
            // drops the noise: 0.1 becomes 0.100000000000000, and after stripping, "0.1".
            // toPlainString avoids exponents, so 1e20 gives "100000000000000000000".
            return new BigDecimal(d, new MathContext(15, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString();
        } else if (number instanceof Float) {
            final float f = ((Float) number).floatValue();
            if (Float.isNaN(f)) return "";
            if (Float.isInfinite(f)) return Float.toString(f);
            // The float widens exactly to double first. Six digits then turn 0.1f into "0.1"
            // rather than its long binary expansion.
            return new BigDecimal(f, new MathContext(6, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString();
        } else if (number instanceof Long) {
            final long l = ((Long) number).longValue();
            return Long.toString(l);
        } else if (number instanceof Integer) {
            final int i = ((Integer) number).intValue();
            return Integer.toString(i);
        } else if (number instanceof Byte) {
            final byte b = ((Byte) number).byteValue();
            return Byte.toString(b);
        } else if (number instanceof Short) {
            final short s = ((Short) number).shortValue();
            return Short.toString(s);
        } else if (number instanceof BigDecimal) {
            // A BigDecimal keeps its own digits but never uses an exponent: 1E+3 gives "1000".
            return ((BigDecimal) number).toPlainString();
        } else {
            // Any other Number type, such as BigInteger, uses its own toString.
            return number.toString();
        }
    }

    /**
     * Move to the next column.
     *
     * @param hasMore true if there are more columns in this row
     * @throws IOException in case of an exception
     */
    @Override
    public void nextColumn(boolean hasMore) throws IOException {
        columnIndex++;
        // The delimiter is added only when more columns follow, so rows never get a trailing
        // delimiter.
        if (hasMore) builder.append(delimiter);
    }

    /**
     * Move to the nex row.
     *
     * @throws IOException in case of an exception
     */
    @Override
    public void nextRow() throws IOException {
        columnIndex = 0;
        rowIndex++;
        // Every row, including the last, ends with newLine, so the output always ends with it.
        builder.append(newLine);
    }

    /**
     * Close the writer.
     *
     * @throws IOException in case of an exception
     */
    @Override
    public void close() throws IOException {
    }
}
