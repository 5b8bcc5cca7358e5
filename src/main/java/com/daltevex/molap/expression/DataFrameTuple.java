/*
 * Presents one row of a data frame as a read-only prefuse tuple, so a parsed expression can read
 * the field values of that row. The row is held as its key, and every getter looks the value up in
 * the frame at call time by row key and column name; index-based getters first turn the column
 * address into its name. All setters do nothing and every canSet check returns false.
 */
package com.daltevex.molap.expression;

import com.daltevex.molap.dataframe.DataFrame;

import java.util.Date;

import prefuse.data.Schema;
import prefuse.data.Table;
import prefuse.data.Tuple;

public class DataFrameTuple implements Tuple {

    private final DataFrame<Integer, String, ?> dataFrame;
    /**
     * Row key, not row address; values are read with it, while getRow converts it to an address.
     */
    private final Integer row;

    public DataFrameTuple(DataFrame<Integer, String, ?> dataFrame, Integer row) {
        this.dataFrame = dataFrame;
        this.row = row;
    }

    @Override
    public Schema getSchema() {
        // Built anew on each call; unlike this tuple's own getColumnType, the schema reports boxed
        // numeric classes as primitives.
        return new DataFrameSchema(dataFrame);
    }

    /**
     * A data frame tuple belongs to no prefuse table.
     */
    @Override
    public Table getTable() {
        return null;
    }

    @Override
    public int getRow() {
        // Translates the stored row key into the frame's positional address.
        return dataFrame.getRowAddress(row);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Class getColumnType(String field) {
        // Returns the frame's column class as is, so an Integer column reports Integer.class here
        // but int through getSchema.
        return dataFrame.getColumnClass(field);
    }

    @Override
    public Class getColumnType(int col) {
        return getColumnType(dataFrame.getColumnKey(col));
    }

    @Override
    public int getColumnIndex(String field) {
        return dataFrame.getColumnAddress(field);
    }

    @Override
    public int getColumnCount() {
        return dataFrame.getColumnCount();
    }

    @Override
    public String getColumnName(int col) {
        return dataFrame.getColumnName(dataFrame.getColumnKey(col));
    }

    @Override
    public boolean canGet(String field, Class type) {
        // This general check is false for every field and type; only the per-type checks such as
        // canGetInt look at the actual cell value.
        return false;
    }

    @Override
    public boolean canSet(String field, Class type) {
        return false;
    }

    @Override
    public Object get(String field) {
        // The field name is the frame's column key, so the value is read without converting to an
        // address.
        return dataFrame.getValueAt(row, field);
    }

    @Override
    public void set(String field, Object value) {
    }

    @Override
    public Object get(int col) {
        return get(dataFrame.getColumnKey(col));
    }

    @Override
    public void set(int col, Object value) {
    }

    @Override
    public Object getDefault(String field) {
        return null;
    }

    @Override
    public void revertToDefault(String field) {

    }

    @Override
    public boolean canGetInt(String field) {
        // Checks the runtime class of the current cell, not the column's declared class, so a Long
        // value gives false even though getInt could convert it.
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Integer;
    }

    @Override
    public boolean canSetInt(String field) {
        return false;
    }

    @Override
    public int getInt(String field) {
        // Any Number is narrowed through intValue, e.g. a Double 3.7 gives 3 and a Long beyond int
        // range keeps only its low 32 bits; other values fall through to a cast to Integer.
        final Object value = dataFrame.getValueAt(row, field);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return (Integer) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setInt(String field, int val) {

    }

    @Override
    public int getInt(int col) {
        return getInt(dataFrame.getColumnKey(col));
    }

    @Override
    public void setInt(int col, int val) {

    }

    @Override
    public boolean canGetLong(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Long;
    }

    @Override
    public boolean canSetLong(String field) {
        return false;
    }

    @Override
    public long getLong(String field) {
        // Same pattern as getInt: any Number goes through longValue, e.g. a Double 2.9 gives 2.
        final Object value = dataFrame.getValueAt(row, field);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return (Long) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setLong(String field, long val) {

    }

    @Override
    public long getLong(int col) {
        return getLong(dataFrame.getColumnKey(col));
    }

    @Override
    public void setLong(int col, long val) {

    }

    @Override
    public boolean canGetFloat(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Float;
    }

    @Override
    public boolean canSetFloat(String field) {
        return false;
    }

    @Override
    public float getFloat(String field) {
        final Object value = dataFrame.getValueAt(row, field);
        // floatValue can lose precision, e.g. the Long 16777217 becomes 16777216.0f.
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return (Float) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setFloat(String field, float val) {

    }

    @Override
    public float getFloat(int col) {
        return getFloat(dataFrame.getColumnKey(col));
    }

    @Override
    public void setFloat(int col, float val) {

    }

    @Override
    public boolean canGetDouble(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Double;
    }

    @Override
    public boolean canSetDouble(String field) {
        return false;
    }

    @Override
    public double getDouble(String field) {
        final Object value = dataFrame.getValueAt(row, field);
        // Any Number is converted through doubleValue, so an Integer 5 reads as 5.0 even though
        // canGetDouble reports false for it.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return (Double) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setDouble(String field, double val) {

    }

    @Override
    public double getDouble(int col) {
        return getDouble(dataFrame.getColumnKey(col));
    }

    @Override
    public void setDouble(int col, double val) {

    }

    @Override
    public boolean canGetBoolean(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Boolean;
    }

    @Override
    public boolean canSetBoolean(String field) {
        return false;
    }

    @Override
    public boolean getBoolean(String field) {
        // The value is cast directly, with no conversion from other types as the numeric getters
        // do.
        return (Boolean) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setBoolean(String field, boolean val) {

    }

    @Override
    public boolean getBoolean(int col) {
        return getBoolean(dataFrame.getColumnKey(col));
    }

    @Override
    public void setBoolean(int col, boolean val) {

    }

    @Override
    public boolean canGetString(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof String;
    }

    @Override
    public boolean canSetString(String field) {
        return false;
    }

    @Override
    public String getString(String field) {
        // Cast directly, so a numeric cell is not turned into text here.
        return (String) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setString(String field, String val) {

    }

    @Override
    public String getString(int col) {
        return getString(dataFrame.getColumnKey(col));
    }

    @Override
    public void setString(int col, String val) {

    }

    @Override
    public boolean canGetDate(String field) {
        final Object valueAt = dataFrame.getValueAt(row, field);
        return valueAt instanceof Date;
    }

    @Override
    public boolean canSetDate(String field) {
        return false;
    }

    @Override
    public Date getDate(String field) {
        // Cast directly to java.util.Date, with no conversion from other types.
        return (Date) dataFrame.getValueAt(row, field);
    }

    @Override
    public void setDate(String field, Date val) {

    }

    @Override
    public Date getDate(int col) {
        return getDate(dataFrame.getColumnKey(col));
    }

    @Override
    public void setDate(int col, Date val) {

    }
}
