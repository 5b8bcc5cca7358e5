/*
 * Exposes a JSON array of objects as a table, with one row per array element keyed by its position
 * and one column per property name. The constructor scans every object once to record column names
 * in first-seen order and to infer a class per column from the JSON types it meets. Row and column
 * indexes are built lazily from that scan. A cell read fetches the element by position and
 * converts the property to a Java value, guided by the inferred column class.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonObject;
import elemental.json.JsonType;
import elemental.json.JsonValue;

import java.util.HashMap;
import java.util.LinkedHashSet;

import static elemental.json.JsonType.ARRAY;
import static elemental.json.JsonType.BOOLEAN;
import static elemental.json.JsonType.NULL;
import static elemental.json.JsonType.NUMBER;
import static elemental.json.JsonType.OBJECT;
import static elemental.json.JsonType.STRING;

public class JsonDataFrame extends AbstractDataFrame<Integer, String, Object> {
    private String[] columnNames;
    private Class[] columnClasses;
    private JsonArray data;
    private UniqueIndex<Integer> rowIndex = null;
    private UniqueIndex<String> columnIndex = null;

    public JsonDataFrame(String s) {
        // Expects a top-level object whose "data" member is the array; any other shape fails the
        // casts.
        this((JsonArray) ((JsonObject) Json.instance().parse(s)).get("data"));
    }

    public JsonDataFrame(JsonArray data) {
        this.data = data;

        LinkedHashSet<String> columnNames = new LinkedHashSet<String>();
        HashMap<String, Class> columnToClassMap = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            // Every element must be a JSON object or the cast fails.
            JsonObject rowObj = (JsonObject) data.get(i);
            for (String name : rowObj.keys()) {
                if (!columnNames.contains(name)) {
                    columnNames.add(name);

                    JsonValue value = rowObj.get(name);
                    // A JSON null yields no class, so it never sets or changes a column's type.
                    Class clazz = classOf(value);
                    if (clazz != null) {
                        columnToClassMap.put(name, clazz);
                    }
                } else {
                    JsonValue value = rowObj.get(name);
                    Class clazz = classOf(value);
                    if (clazz != null) {
                        Class existingClass = columnToClassMap.get(name);
                        if (existingClass == null) {
                            columnToClassMap.put(name, clazz);
                        } else if (existingClass != clazz) {
                            // Conflicting non-null types widen the column to Object, e.g. 1 then
                            // "a" gives Double and then Object. Later values cannot narrow it
                            // back, because Object never equals a concrete class.
                            columnToClassMap.put(name, Object.class);
                        }
                    }
                }
            }
        }

        this.columnNames = new String[columnNames.size()];
        this.columnClasses = new Class[columnNames.size()];

        int i = 0;
        for (String columnName : columnNames) {
            this.columnNames[i] = columnName;
            Class aClass = columnToClassMap.get(columnName);
            // A column that only ever held null is typed Object.
            this.columnClasses[i] = aClass != null ? aClass : Object.class;
            i++;
        }
    }

    @Override
    public String getColumnName(String columnKey) {
        int columnAddress = getColumnIndex().getAddress(columnKey);
        // The stored name equals the key, since the column index is built from the same names.
        return columnNames[columnAddress];
    }

    @Override
    public Class getColumnClass(String columnKey) {
        int columnAddress = getColumnIndex().getAddress(columnKey);
        return columnClasses[columnAddress];
    }

    @Override
    public int getRowCount() {
        return data.length();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class getRowClass(Integer rowKey) {
        return Object.class;
    }

    @Override
    public Object getValueAt(Integer rowKey, String columnKey) {
        // The row key is used directly as the array position.
        JsonObject rowObject = (JsonObject) data.get(rowKey);
        JsonValue value = rowObject.get(columnKey);
        // An absent property and a JSON null both read as null.
        if (value == null || value.getType() == JsonType.NULL || value.getType() == null) {
            return null;
        }

        if (getColumnClass(columnKey) == Double.class) {
            // A column that was numeric throughout returns a Double from the JSON number.
            return rowObject.getNumber(columnKey);
        } else if (getColumnClass(columnKey) == Boolean.class) {
            return rowObject.getBoolean(columnKey);
        } else {
            try {
                // Mixed and other columns convert according to each value's own JSON type; an
                // AssertionError during conversion is printed and yields null.
                return toJavaValue(value);
            } catch (AssertionError e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public Series<String, ?> getRow(Integer rowKey) {
        return null;
    }

    @Override
    public DataFrame join(Series series, String[] columns) {
        return null;
    }

    /**
     * Converts arrays element by element, recursively, into Object[]; objects are returned in
     * their native form.
     */
    private Object toJavaValue(JsonValue value) {
        if (value != null) {
            if (value.getType() == STRING) {
                return value.asString();
            } else if (value.getType() == NUMBER) {
                return value.asNumber();
            } else if (value.getType() == BOOLEAN) {
                return value.asBoolean();
            } else if (value.getType() == ARRAY) {
                JsonArray array = (JsonArray) value;
                Object[] objects = new Object[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    objects[i] = toJavaValue(array.get(i));
                }
                return objects;
            } else if (value.getType() == OBJECT) {
                return value.toNative();
            } else if (value.getType() == NULL) {
                return null;
            } else {
                return value.asString();
            }
        } else {
            return null;
        }
    }

    private static Class classOf(JsonValue value) {
        if (value.getType() == NULL) {
            return null;
        } else if (value.getType() == STRING) {
            return String.class;
        } else if (value.getType() == NUMBER) {
            // Every JSON number counts as Double, so integers and decimals share one column type.
            return Double.class;
        } else if (value.getType() == BOOLEAN) {
            return Boolean.class;
        } else if (value.getType() == ARRAY) {
            return Object[].class;
        } else if (value.getType() == OBJECT) {
            return JsonObject.class;
        } else {
            return String.class;
        }
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            // Bounded by the first and last array positions, matching how getValueAt indexes the
            // array.
            rowIndex = new IntegerRangeUniqueIndex(0, data.length()-1);
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            // Copies the names so the index does not share the field's array.
            String[] columnNameArray = new String[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                columnNameArray[i] = columnNames[i];
            }
            columnIndex = new DefaultUniqueIndex<>(columnNameArray);
        }
        return columnIndex;
    }
}
