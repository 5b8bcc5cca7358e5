/*
 * Presents a data frame with Integer row keys and String column keys as a prefuse schema, so
 * prefuse expressions can resolve field names and types against it. Every query reads the frame
 * directly at call time, so later column changes show through. Column types pass through
 * getPrimitiveType, which turns boxed numeric classes into their primitive forms.
 */
package com.daltevex.molap.expression;

import com.daltevex.molap.dataframe.DataFrame;

import prefuse.data.Schema;

public class DataFrameSchema extends Schema {

    private final DataFrame<Integer, String, ?> dataFrame;

    public DataFrameSchema(DataFrame<Integer, String, ?> dataFrame) {
        this.dataFrame = dataFrame;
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
    public int getColumnIndex(String field) {
        return dataFrame.getColumnAddress(field);
    }

    @Override
    public Class getColumnType(int col) {
        return getColumnType(dataFrame.getColumnKey(col));
    }

    @Override
    public Class getColumnType(String field) {
        final Class type = dataFrame.getColumnClass(field);
        return getPrimitiveType(type);
    }

    /**
     * Maps the six boxed numeric wrappers to primitives, e.g. Double.class gives double;
     * primitives, Boolean, String and any other class come back unchanged.
     */
    public static Class getPrimitiveType(Class type) {
        if (type.isPrimitive()) {
            return type;
        } else if (Integer.class.equals(type) || type == Integer.TYPE) {
            return Integer.TYPE;
        } else if (Long.class.equals(type) || type == Long.TYPE) {
            return Long.TYPE;
        } else if (Float.class.equals(type) || type == Float.TYPE) {
            return Float.TYPE;
        } else if (Double.class.equals(type) || type == Double.TYPE) {
            return Double.TYPE;
        } else if (Byte.class.equals(type) || type == Byte.TYPE) {
            return Byte.TYPE;
        } else if (Short.class.equals(type) || type == Short.TYPE) {
            return Short.TYPE;
        } else {
            return type;
        }
    }
}
