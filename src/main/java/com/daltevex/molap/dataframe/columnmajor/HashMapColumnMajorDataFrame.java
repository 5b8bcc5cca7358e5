/*
 * Stores cells sparsely in a map from row to a map from column to value, so a row exists only once
 * some value has been set for it. Column ids and their types come from the constructor's
 * descriptors. The row index is derived from the stored row keys and cached until a new row
 * appears.
 */
package com.daltevex.molap.dataframe.columnmajor;

import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashMapColumnMajorDataFrame<R, C, V> extends AbstractColumnMajorDataFrame<R, C, V> {
    private Map<C, Class> columnClasses = new HashMap<>();
    private Map<R, Map<C, V>> values = new HashMap<>();
    /**
     * Separate from the superclass's private row index, which stays empty because the constructor
     * passes no rows.
     */
    private UniqueIndex<R> rowIndex;

    public HashMapColumnMajorDataFrame(Column<C>... columns) {
        super();

        List l = new ArrayList();
        for (Column<C> column : columns) {
            l.add(column.getId());
            // registered, so that later column changes keep it
            addColumn(column.getId());
            columnClasses.put(column.getId(), column.getType());
        }
        // Replaces the index that the addColumn calls cleared, built from the same ids in the same
        // order.
        columnIndex = new DefaultUniqueIndex<>(l);
    }

    /**
     * The rows are those that have values.
     */
    @Override
    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            rowIndex = new DefaultUniqueIndex<R>(values.keySet(), true);
        }
        return rowIndex;
    }

    @Override
    public Class getColumnClass(C column) {
        return columnClasses.get(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        Map<C, V> cells = values.get(row);
        if (cells != null) {
            return cells.get(column);
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(R row, C column, V value) {
        Map<C, V> cells = values.get(row);
        if (cells == null) {
            cells = new HashMap<>();
            values.put(row, cells);
            // A new row changes the row key set, so the cached index must be rebuilt on the next
            // access.
            rowIndex = null;
        }
        // Reference comparison: an equal but distinct boxed value is still stored and reported,
        // while writing null to an empty cell sends no event, though the row map created above
        // still makes the row count.
        if (value != cells.get(column)) {
            cells.put(column, value);
            notifyDataFrameChanged(new DataFrameEvent(Collections.singletonList(row), Collections.singletonList(column), false));
        }
    }

    public static class Column<C> {
        private C id;
        private Class type;

        public Column(C id, Class type) {
            this.id = id;
            this.type = type;
        }

        public C getId() {
            return id;
        }

        public Class getType() {
            return type;
        }
    }
}
