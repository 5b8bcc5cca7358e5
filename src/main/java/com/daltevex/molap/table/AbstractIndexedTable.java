/*
 * Caches lookup maps from key tuples to rows, keyed by Columns equality. Each map is built lazily
 * by scanning every row the first time a given Columns key is requested, then reused. The caches
 * are never cleared, so later changes to the table data are not reflected.
 */
package com.daltevex.molap.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract indexed table.
 *
 */
public abstract class AbstractIndexedTable extends AbstractTable implements IndexedTable {

    private final Map<Columns, Map<ColumnsValue, Row>> uniqueIndexes = new HashMap<Columns, Map<ColumnsValue, Row>>();
    private final Map<Columns, Map<ColumnsValue, List<Row>>> indexes = new HashMap<Columns, Map<ColumnsValue, List<Row>>>();

    protected AbstractIndexedTable() {

    }

    public Map<ColumnsValue, Row> getUniqueIndex(Columns key) {
        if (!uniqueIndexes.containsKey(key)) {
            Map<ColumnsValue, Row> index = new HashMap<ColumnsValue, Row>();

            for (int i = 0; i < getRowCount(); i++) {
                final ColumnsValue value = key.getValue(i);
                // The check runs only with assertions enabled; otherwise a duplicate key silently
                // replaces the earlier row, so the last row wins.
                assert !index.containsKey(value) : "Index is not unique!";
                index.put(value, getRow(i));
            }

            uniqueIndexes.put(key, index);
        }

        return uniqueIndexes.get(key);
    }

    public Map<ColumnsValue, List<Row>> getIndex(Columns key) {
        if (!indexes.containsKey(key)) {
            Map<ColumnsValue, List<Row>> index = new HashMap<ColumnsValue, List<Row>>();

            for (int i = 0; i < getRowCount(); i++) {
                final ColumnsValue value = key.getValue(i);
                if (!index.containsKey(value)) {
                    index.put(value, new ArrayList<Row>());
                }
                // Rows are appended in ascending row order within each list.
                index.get(value).add(getRow(i));
            }

            indexes.put(key, index);
        }

        return indexes.get(key);
    }

}
