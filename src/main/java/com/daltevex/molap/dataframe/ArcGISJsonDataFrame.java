/*
 * Presents an ArcGIS-style JSON reply, an array of features plus optional field definitions, as a
 * table with one row per feature. The constructor scans every feature once to learn the column
 * names and a class for each column; a feature with a geometry adds Longitude and Latitude
 * columns. Cell reads go back to the stored JSON each time, converting Web Mercator coordinates to
 * degrees, epoch numbers in date-typed fields to Date, and other values to plain Java objects. Row
 * keys are integer positions and column keys are the column names.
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

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Represents a JSON data source as returned by ArcGIS.
 */
public class ArcGISJsonDataFrame extends AbstractDataFrame<Integer, String, Object> {

    /**
     * Column names in first-seen order; the column index and columnClasses use the same positions.
     */
    private String[] columnNames;

    private Class[] columnClasses;

    /**
     * Field name to ArcGIS type name, taken from the "fields" definitions; only the date type is
     * acted on.
     */
    private Map<String, String> fieldTypes;

    /**
     * Stored as given; each element is one row.
     */
    private JsonArray features;

    private UniqueIndex<Integer> rowIndex = null;

    private UniqueIndex<String> columnIndex = null;

    public ArcGISJsonDataFrame(String jsonString) {
        // Parses the text and takes the "features" and "fields" arrays from its root object; the
        // root must be a JSON object.
        this((JsonArray) ((JsonObject) Json.instance().parse(jsonString)).get("features"), (JsonArray) ((JsonObject)Json.instance().parse(jsonString)).get("fields"));
    }

    public ArcGISJsonDataFrame(JsonArray jsonArray, JsonArray fieldInfo) {
        features = jsonArray;

        fieldTypes = new HashMap<String, String>();
        // Without field definitions the map stays empty, so no column is treated as a date.
        if (fieldInfo != null) {
            for (int i = 0; i < fieldInfo.length(); i++) {
                JsonObject obj = fieldInfo.getObject(i);
                String name = obj.getString("name");
                String type = obj.getString("type");
                fieldTypes.put(name, type);
            }
        }

        // infer column classes & column names from json
        LinkedHashSet<String> fieldNames = new LinkedHashSet<String>();
        Map<String, Class> columnClassOfFields = new HashMap<String, Class>();
        for (int i = 0; i < jsonArray.length() ; i++) {
            JsonObject feature = (JsonObject) jsonArray.get(i);

            JsonObject geometryObj;
            // Any feature with a geometry adds the two coordinate columns as Double; they are
            // placed ahead of that feature's attribute names if not yet seen.
            if ((geometryObj = (JsonObject) feature.get("geometry")) != null) {
                fieldNames.add("Longitude");
                fieldNames.add("Latitude");
                columnClassOfFields.put("Longitude", Double.class);
                columnClassOfFields.put("Latitude", Double.class);
            }

            // Every feature must have an "attributes" object, or the keys call fails.
            JsonObject attributeObj = (JsonObject) feature.get("attributes");
            for(String key : attributeObj.keys()) {
                if (!fieldNames.contains(key)) {
                    fieldNames.add(key);
                    // The first value seen sets the class, which may be null when that value is
                    // null.
                    columnClassOfFields.put(key, columnClassOf(key, attributeObj.get(key)));
                } else {
                    // A null value never changes the recorded class; a first non-null class fills
                    // a null entry, and a class differing from the recorded one widens the column
                    // to Object. For example, 12 then "n/a" gives Double, then Object.
                    Class columnClass = columnClassOf(key, attributeObj.get(key));
                    if (columnClass != null) {
                        // overwrite column class if new class is different
                        Class oldColumnClass;
                        if ((oldColumnClass = columnClassOfFields.get(key)) == null) {
                            columnClassOfFields.put(key, columnClass);
                        } else {
                            if (oldColumnClass != columnClass) {
                                columnClassOfFields.put(key, Object.class);
                            }
                        }
                    }
                }
            }
        }

        columnNames = new String[fieldNames.size()];
        columnClasses = new Class[fieldNames.size()];
        int i = 0;
        for (String fieldName : fieldNames) {
            columnNames[i] = fieldName;
            Class columnClass;
            // A column whose values were all null or missing is typed Object.
            if ((columnClass = columnClassOfFields.get(fieldName)) != null) {
                columnClasses[i] = columnClass;
            } else {
                columnClasses[i] = Object.class;
            }

            i++;
        }
    }

    @Override
    public String getColumnName(String column) {
        // Returns the stored name at the column's address, which equals the key.
        return columnNames[getColumnIndex().getAddress(column)];
    }

    @Override
    public Class getColumnClass(String column) {
        return columnClasses[getColumnIndex().getAddress(column)];
    }

    @Override
    public int getRowCount() {
        return features.length();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class getRowClass(Integer row) {
        return Object.class;
    }

    @Override
    public Object getValueAt(Integer row, String column) {
        if ("Longitude".equals(column)) {

            // Converts the feature's geometry x from Web Mercator metres to degrees; the row's
            // feature must have a geometry.
            return WebMercator.xToLongitude(((JsonObject) features.get(row)).getObject("geometry").get("x").asNumber());

        } else if ("Latitude".equals(column)) {

            return WebMercator.yToLatitude(((JsonObject) features.get(row)).getObject("geometry").get("y").asNumber());

        } else {
            JsonValue fieldValue = ((JsonObject) features.get(row)).getObject("attributes").get(column);

            // Date-typed fields hold epoch milliseconds, converted to a Date; a missing or null
            // value gives null.
            if ("esriFieldTypeDate".equals(fieldTypes.get(column))) {
                if (fieldValue == null || fieldValue.getType() == JsonType.NULL) {
                    return null;
                } else {
                    return new Date((long) fieldValue.asNumber());
                }
            }

            return toJavaValue(fieldValue);
        }
    }

    @Override
    public Series<String, ?> getRow(Integer integer) {
        return null;
    }

    @Override
    public DataFrame join(Series series, String[] columns) {
        return null;
    }

    /**
     * Numbers come back as Double, booleans as Boolean, arrays as Object[] converted element by
     * element, objects through toNative, and anything else as a string.
     */
    private Object toJavaValue(JsonValue jsonValue) {
        if (jsonValue == null || jsonValue.getType() == JsonType.NULL) {
            return null;
        } else if (jsonValue.getType() == JsonType.NUMBER) {
            return jsonValue.asNumber();
        } else if (jsonValue.getType() == JsonType.BOOLEAN) {
            return jsonValue.asBoolean();
        } else if (jsonValue.getType() == JsonType.ARRAY) {
            JsonArray jsonArray = (JsonArray)jsonValue;
            Object[] values = new Object[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                values[i] = toJavaValue(jsonArray.get(i));
            }
            return values;
        } else if (jsonValue.getType() == JsonType.OBJECT) {
            return jsonValue.toNative();
        } else {
            return jsonValue.asString();
        }
    }

    /**
     * The date field type wins regardless of the value; null or missing values give null so they
     * do not decide a column's class.
     */
    private Class columnClassOf(String key, JsonValue jsonValue) {
        if ("esriFieldTypeDate".equals(fieldTypes.get(key))) {
            return Date.class;
        }

        if (jsonValue == null || jsonValue.getType() == JsonType.NULL) {
            return null;
        } else if (jsonValue.getType() == JsonType.NUMBER) {
            return Double.class;
        } else if (jsonValue.getType() == JsonType.BOOLEAN) {
            return Boolean.class;
        } else if (jsonValue.getType() == JsonType.ARRAY) {
            return Object[].class;
        } else if (jsonValue.getType() == JsonType.OBJECT) {
            return JsonObject.class;
        } else {
            return String.class;
        }
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            // Row keys are the positions 0 to features.length()-1.
            rowIndex = new IntegerRangeUniqueIndex(0, features.length() -1);
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            // Copies the names so the index does not share the columnNames array.
            String[] columns = new String[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                columns[i] = columnNames[i];
            }
            columnIndex = new DefaultUniqueIndex<String>(columns);
        }
        return columnIndex;
    }

    /**
     * Converts spherical Web Mercator metres to degrees using the Earth radius of 6378137 metres.
     */
    private static final class WebMercator {
        public static double xToLongitude(double x) {
            // Passes true, so longitudes are not wrapped into the usual range.
            return xToLongitude(x, true);
        }

        public static double xToLongitude(double x, boolean coords) {
            double r = 6378137;
            // Metres divided by the radius give radians, then degrees; x = 6378137 * pi / 2 gives
            // 90.
            double longitude = x / r * (180 / Math.PI);
            if (coords) {
                return longitude;
            }
            // Wraps into [-180, 180); 190 becomes 190 - floor(370 / 360) * 360 = -170.
            return longitude - Math.floor((longitude + 180) / 360)
                    * 360;
        }

        public static double yToLatitude(double y) {
            double a = 6378137;
            // Inverse Mercator: latitude is pi/2 minus twice atan(e^(-y/a)); y = 0 gives pi/2 - 2
            // * pi/4 = 0.
            double latitude = (Math.PI / 2) - (2 * Math.atan(Math.exp(-1.0 * y / a)));

            return latitude * (180 / Math.PI);
        }
    }
}
