// Small working replacement for the maker's com.daltevex.common.convert library, which can't be had here.
package com.daltevex.common.convert;

/**
 * Converts the values of a column, read through an {@link Input}, and writes the result to an {@link Output}.
 */
public interface TypeConverter {

    /**
     * A column to convert.
     */
    interface Input {
        Class getType();

        Object get(int index);

        int size();
    }

    /**
     * Where the converted column goes.
     */
    interface Output {
        void setType(Class type);

        void set(int index, Object value);
    }

    /**
     * @return true if the column's type or values were changed
     */
    boolean convert(Input input, Output output);
}
