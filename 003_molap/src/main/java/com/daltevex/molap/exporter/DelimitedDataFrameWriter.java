package com.daltevex.molap.exporter;

import com.daltevex.common.annotations.GwtIncompatible;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.TimeZone;

public class DelimitedDataFrameWriter implements DataFrameWriter {

    private final StringBuilder builder;
    private int columnCount;
    private int rowIndex = 0;
    private int columnIndex = 0;
    private String delimiter;
    private String newLine;

    public DelimitedDataFrameWriter(StringBuilder builder, int columnCount, String delimiter, String newLine) {
        this.builder = builder;
        this.columnCount = columnCount;
        this.delimiter = delimiter;
        this.newLine = newLine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() throws IOException {

    }

    @Override
    @GwtIncompatible
    public void setTimeZone(TimeZone timeZone) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeColumnName(String columnName, boolean hasMore) throws IOException {
        if (columnName != null) {
            if (columnName.contains(delimiter) || columnName.contains("\"") || columnName.contains("\n")) {
                columnName = "\"" + columnName.replaceAll("\"", "\"\"") + "\"";
            }
            builder.append(columnName);
        }
        nextColumn(hasMore);
    }

    @Override
    public boolean includeType() {
        return false;
    }

    @Override
    public void writeType(Class columnType, boolean hasMore) throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeCell(Object value, DataFrame dataFrame, Object rowKey, Object colKey) throws IOException {
        if (value != null) {
            String v;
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

                if (v.contains(delimiter) || v.contains("\"") || v.contains("\n")) {
                    v = "\"" + v.replaceAll("\"", "\"\"") + "\"";
                }
            }

            builder.append(v);
        }
    }

    public static String numberToString(Number number) {
        if (number == null) return "";

        if (number instanceof Double) {
            final double d = ((Double) number).doubleValue();
            if (Double.isNaN(d)) return "";
            if (Double.isInfinite(d)) return Double.toString(d);
            return new BigDecimal(d, new MathContext(15, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString();
        } else if (number instanceof Float) {
            final float f = ((Float) number).floatValue();
            if (Float.isNaN(f)) return "";
            if (Float.isInfinite(f)) return Float.toString(f);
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
            return ((BigDecimal) number).toPlainString();
        } else {
            return number.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nextColumn(boolean hasMore) throws IOException {
        columnIndex++;
        if (hasMore) builder.append(delimiter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nextRow() throws IOException {
        columnIndex = 0;
        rowIndex++;
        builder.append(newLine);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
    }
}
