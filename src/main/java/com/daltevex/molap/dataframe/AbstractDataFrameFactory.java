/*
 * Base factory that builds data frames from several sources: seeded random clustered test data,
 * JSON text or parsed JSON values, an existing frame snapshotted into cached arrays, or a set of
 * column series. JSON input goes from fromJsonString through fromJsonValue, which picks the frame
 * type from the shape of the root value. Subclasses inherit these shared builders.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonFactory;
import elemental.json.JsonObject;
import elemental.json.JsonValue;

import java.util.Random;

public abstract class AbstractDataFrameFactory implements DataFrameFactory {

    @Override
    public DataFrame<Integer, String, Double> createRandomDataFrame(int clusterCount, final int rowCount, final int columnCount) {
        // A fixed seed of 0 makes every call with the same counts produce identical data.
        Random r = new Random(0);

        final String[] columnNames = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnNames[i] = Integer.toString(i);
        }

        // Each cluster centre draws every coordinate uniformly from [0, 1).
        double[][] clusterCentres = new double[clusterCount][columnCount];
        for (int i = 0; i < clusterCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                clusterCentres[i][j] = r.nextDouble();
            }
        }

        final Double[][] values = new Double[rowCount][columnCount];
        for (int i = 0; i < rowCount; i++) {
            // The remainder lies strictly between -clusterCount and clusterCount, so abs gives an
            // index from 0 to clusterCount-1; for example -7 % 3 is -1, which picks cluster 1. A
            // clusterCount of 0 throws ArithmeticException here.
            int clusterIndex = Math.abs(r.nextInt() % clusterCount);
            for (int j = 0; j < columnCount; j++) {
                // Each value is its cluster's centre plus Gaussian noise with standard deviation
                // 1/30, so rows group tightly around the centres.
                values[i][j] = clusterCentres[clusterIndex][j] + r.nextGaussian() / 30;
            }
        }

        // The returned frame reads straight from the captured values array and builds its indexes
        // lazily on first use.
        return new AbstractDataFrame() {

            private UniqueIndex<Integer> rowIndex = null;

            private UniqueIndex<String> columnIndex = null;

            @Override
            public UniqueIndex<Integer> getRowIndex() {
                if (rowIndex == null) {
                    // Row keys are the integers 0 to rowCount-1, so a row key equals its array
                    // address.
                    rowIndex = new IntegerRangeUniqueIndex(0, rowCount-1);
                }
                return rowIndex;
            }

            @Override
            public UniqueIndex<String> getColumnIndex() {
                if (columnIndex == null) {
                    String[] columns = new String[columnNames.length];
                    for (int i = 0; i < columnNames.length; i++) {
                        columns[i] = columnNames[i];
                    }
                    columnIndex = new DefaultUniqueIndex<String>(columns);
                }
                return columnIndex;
            }

            @Override
            public int getRowCount() {
                return rowCount;
            }

            @Override
            public DataFrame join(Series series, Object[] columns) {
                return null;
            }

            @Override
            public Series getRow(Object row) {
                return null;
            }

            @Override
            public Object getValueAt(Object row, Object column) {
                // Row and column keys are turned into array addresses through the two indexes;
                // keys must be an Integer and a String, or the casts fail.
                return values[getRowIndex().getAddress((Integer) row)][getColumnIndex().getAddress((String) column)];
            }

            @Override
            public Class getColumnClass(Object column) {
                return Double.class;
            }

            @Override
            public Class getRowClass(Object column) {
                    return Object.class;
                }
        };
    }

    @Override
    public DataFrame<Integer, String, Object> fromJsonString(String jsonString) {
        // Uses "data" as the default name of the property that holds the row array.
        return fromJsonString("data", jsonString);
    }

    @Override
    public DataFrame<Integer, String, Object> fromJsonString(String feature, String jsonString) {
        JsonFactory instance = Json.instance();
        JsonValue root = instance.parse(jsonString);

        return fromJsonValue(root, feature);
    }

    /**
     * An object root is read under the given feature name first, then as an ArcGIS reply with
     * "features" and "fields"; an object with neither yields null. Any other root is cast to an
     * array of rows, so a primitive root throws ClassCastException.
     */
    public DataFrame<Integer, String, Object> fromJsonValue(JsonValue root, String feature) {
        if (root instanceof JsonObject) {
            JsonArray featuresArr;
            // The value under the feature key must be an array when present, or the cast throws.
            if ((featuresArr = (JsonArray)((JsonObject)root).get(feature)) != null) {
                return new JsonDataFrame(featuresArr);
            } else if ((featuresArr = (JsonArray) ((JsonObject) root).get("features")) != null) {
                return new ArcGISJsonDataFrame(featuresArr, (JsonArray) ((JsonObject) root).get("fields"));
            }

            return null;
        }

        return new JsonDataFrame((JsonArray) root);
    }

    public <R, C, V> DataFrame<R, C, V> fromDataFrame(DataFrame<R, C, V> dataFrame) {
        // The result copies the source's keys and values once, so later changes to the source are
        // not seen.
        return new CachedDataFrame<R, C, V>(dataFrame);
    }

    @Override
    public <R, V> DataFrame<R, Object, V> fromColumnSeries(Series<R, V>... columns) {
        // Each series becomes one column of the resulting frame.
        return new IndexedDataFrame<>(columns);
    }

}
