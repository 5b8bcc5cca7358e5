package com.daltevex.molap.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup column.
 *
 */
public class LookupColumn extends AbstractColumn {

    private final Columns primaryKey;
    private final Columns foreignKey;
    private final Column value;

    private final Map<ColumnsValue, Row> index;

    public LookupColumn(final Columns primaryKey, final Columns foreignKey, final Column value) {
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
        this.value = value;

        // Create index
        index = new HashMap<>();
        for (int r = 0; r < primaryKey.getRowCount(); r++) {
            final ColumnsValue columnsValue = primaryKey.getValue(r);
            assert !index.containsKey(columnsValue) : "Index is not unique!";
            index.put(columnsValue, primaryKey.getRow(r));
        }
    }

    public String getName() {
        return value.getName();
    }

    public Class getType() {
        return value.getType();
    }

    public int getRowCount() {
        return foreignKey.getRowCount();
    }

    public Row getRow(final int row) {
        return foreignKey.getRow(row);
    }

    public Object getValueAt(final int row) {
        final Row lookUp = index.get(foreignKey.getValue(row));
        if (lookUp != null) {
            return value.getValueAt(lookUp.getRow());
        } else {
            return null;
        }
    }
}
