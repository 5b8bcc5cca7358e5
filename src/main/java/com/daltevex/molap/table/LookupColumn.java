/*
 * Joins a value from one table onto the rows of another. The constructor indexes primary key
 * tuples to their rows once. Each read then builds the foreign key tuple for the requested row,
 * finds the matching primary row and reads the value column at that row's index.
 */
package com.daltevex.molap.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup column.
 *
 */
public class LookupColumn extends AbstractColumn {

    private final Columns primary;
    private final Columns foreign;
    private final Column valueColumn;
    private final Map<ColumnsValue, Row> index;

    public LookupColumn(Columns primaryKey, Columns foreignKey, Column value) {
        this.primary = primaryKey;
        this.foreign = foreignKey;
        this.valueColumn = value;

        // Create index
        index = new HashMap<ColumnsValue, Row>();

        for (int i = 0; i < primaryKey.getRowCount(); i++) {
            final ColumnsValue key = primaryKey.getValue(i);
            // Enforced only with assertions enabled; without them a duplicate primary key keeps
            // its last row.
            assert !index.containsKey(key) : "Index is not unique!";
            index.put(key, primaryKey.getRow(i));
        }

    }

    @Override
    public String getName() {
        return valueColumn.getName();
    }

    @Override
    public Class getType() {
        return valueColumn.getType();
    }

    @Override
    public int getRowCount() {
        return foreign.getRowCount();
    }

    @Override
    public Row getRow(int row) {
        return foreign.getRow(row);
    }

    @Override
    public Object getValueAt(int row) {
        final Row found;
        if ((found = index.get(foreign.getValue(row))) != null) {
            // The primary row's index is applied to the value column, so that column must share
            // the primary key's row numbering.
            return valueColumn.getValueAt(found.getRow());
        }

        // A foreign key with no match in the index yields null rather than an exception.
        return null;
    }

}
