/*
 * Extends Table with row lookups keyed by the values of a chosen set of columns.
 */
package com.daltevex.molap.table;

import java.util.List;
import java.util.Map;

/**
 * Indexed table.
 *
 */
public interface IndexedTable extends Table {

    public Map<ColumnsValue, Row> getUniqueIndex(final Columns key);
    public Map<ColumnsValue, List<Row>> getIndex(final Columns key);

}
