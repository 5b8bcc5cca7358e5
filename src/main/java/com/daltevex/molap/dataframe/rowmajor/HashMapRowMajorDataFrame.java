/*
 * Stores cells in nested hash maps from row key to column key to value, and keeps each column's
 * class from the Column descriptors passed in. A cell that was never written reads as null. Writes
 * create row maps as needed and fire a change event only when the stored object changes.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashMapRowMajorDataFrame<R, C, V> extends AbstractRowMajorDataFrame<R, C, V> {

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

    private Map<C, Class> columnClasses = new HashMap<C, Class>();

    private Map<R, Map<C, V>> values = new HashMap<R, Map<C, V>>();

    /**
     * The implicit super call leaves no columns, so the index is rebuilt here from the ids in
     * argument order.
     */
    public HashMapRowMajorDataFrame(Column<C>... columns) {
        List<C> columnIds = new ArrayList<C>();
        for (Column<C> column : columns) {
            columnIds.add(column.getId());
            columnClasses.put(column.getId(), column.getType());
        }
        this.columnIndex = new DefaultUniqueIndex<C>(columnIds);
    }

    public Class getColumnClass(C column) {
        return columnClasses.get(column);
    }

    public V getValueAt(R row, C column) {
        Map<C, V> rowMap;
        // A missing row map and a missing cell both give null, as does a stored null.
        if ((rowMap = values.get(row)) != null) {
            return rowMap.get(column);
        } else {
            return null;
        }
    }

    public void setValueAt(R row, C column, V value) {
        Map<C, V> rowMap;
        // The row map is created on first write; this method does not check that the row was added
        // through addRow.
        if ((rowMap = values.get(row)) == null) {
            rowMap = new HashMap<C, V>();
            values.put(row, rowMap);
        }
        // Compares references, not equals: storing an equal but distinct object still fires an
        // event, while writing null to an absent cell changes nothing and fires nothing.
        if (value != rowMap.get(column)) {
            rowMap.put(column, value);
            notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), Collections.singletonList(column), false));
        }
    }
}
