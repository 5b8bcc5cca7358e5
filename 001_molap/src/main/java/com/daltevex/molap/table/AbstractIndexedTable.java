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

    private final Map<Columns, Map<ColumnsValue, Row>> uniqueIndices;
    private final Map<Columns, Map<ColumnsValue, List<Row>>> indices;

    protected AbstractIndexedTable() {
        this.uniqueIndices = new HashMap<Columns, Map<ColumnsValue, Row>>();
        this.indices = new HashMap<Columns, Map<ColumnsValue, List<Row>>>();
    }

    public Map<ColumnsValue, Row> getUniqueIndex(final Columns key) {
        if (!uniqueIndices.containsKey(key)) {
            final Map<ColumnsValue, Row> index = new HashMap<ColumnsValue, Row>();
            for (int r = 0; r < getRowCount(); r++) {
                final ColumnsValue value = key.getValue(r);
                assert !index.containsKey(value) : "Index is not unique!";
                index.put(value, getRow(r));
            }
            uniqueIndices.put(key, index);
        }
        return uniqueIndices.get(key);
    }

    public Map<ColumnsValue, List<Row>> getIndex(final Columns key) {
        if (!indices.containsKey(key)) {
            final Map<ColumnsValue, List<Row>> index = new HashMap<ColumnsValue, List<Row>>();
            for (int r = 0; r < getRowCount(); r++) {
                final ColumnsValue value = key.getValue(r);
                if (!index.containsKey(value)) {
                    index.put(value, new ArrayList<Row>());
                }
                index.get(value).add(getRow(r));
            }
            indices.put(key, index);
        }
        return indices.get(key);
    }
}
