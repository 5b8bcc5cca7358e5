// Small working replacement for the maker's com.daltevex.common.convert library, which can't be had here.
package com.daltevex.common.convert;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gives a column the first of Integer, Long, Double, Boolean and Date that all its non-null values fit, converting
 * text values; a column that fits none of them, or has no values, is left as it is.
 */
public class AutoConverter implements TypeConverter {

    private static final Class[] TYPES = {Integer.class, Long.class, Double.class, Boolean.class, Date.class};

    @Override
    public boolean convert(Input input, Output output) {
        for (Class type : TYPES) {
            final Object[] converted = new Object[input.size()];
            boolean fits = false;
            for (int i = 0; i < converted.length; i++) {
                final Object value = input.get(i);
                if (value != null) {
                    if ((converted[i] = toType(type, value)) == null) {
                        fits = false;
                        break;
                    }
                    fits = true;
                }
            }
            if (fits) {
                boolean changed = type != input.getType();
                for (int i = 0; i < converted.length; i++) {
                    if (converted[i] != input.get(i)) {
                        output.set(i, converted[i]);
                        changed = true;
                    }
                }
                output.setType(type);
                return changed;
            }
        }
        return false;
    }

    /**
     * @return the value as the given type, or null if it does not fit
     */
    private static Object toType(Class type, Object value) {
        if (type.isInstance(value)) {
            return value;
        }
        final String text = value.toString().trim();
        try {
            if (type == Integer.class) {
                return Integer.valueOf(text);
            } else if (type == Long.class) {
                return Long.valueOf(text);
            } else if (type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
            } else if (type == Boolean.class) {
                return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
            } else {
                final SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd");
                format.setLenient(false);
                final ParsePosition position = new ParsePosition(0);
                final Date date = format.parse(text, position);
                return position.getIndex() == text.length() ? date : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
