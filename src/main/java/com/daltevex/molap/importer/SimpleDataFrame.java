/*
 * Copies a whole data frame, or everything a DataFrameReader yields, into an in-memory Object[][]
 * indexed as values[row][column], with one class per column, and then answers lookups through a
 * string column index and an integer row index running from 0 to row count minus 1. Both
 * constructors work in the same order: they read column names and classes, fill the value rows,
 * build unique column names, build the row index over the rows actually filled, and finally may
 * run an AutoConverter over each column. When a cell equals the cell directly above it, the
 * earlier object is stored instead, so repeated values in consecutive rows share one reference.
 * Changes through setValueAt and through column conversion both notify listeners with a general
 * change event.
 */
package com.daltevex.molap.importer;

import com.daltevex.common.convert.AutoConverter;
import com.daltevex.common.convert.TypeConverter;
import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple data frame implementation.
 *
 */
public class SimpleDataFrame extends AbstractMutableDataFrame<Integer, String, Object> {

    /**
     * Maps each unique column name to its position, which is used both in every values row and in
     * columnClasses.
     */
    private DefaultUniqueIndex<String> columnIndex;
    private UniqueIndex<Integer> rowIndex;
    private Object[][] values;
    /**
     * Holds one class per column, in the same order as columnIndex; convertColumns may replace
     * these entries after the values are loaded.
     */
    private Class[] columnClasses;

    public SimpleDataFrame(DataFrame df, AutoConverter typeDetector) {

        // Initialize column names
        final String[] columnNames = new String[df.getColumnCount()];
        columnClasses = new Class[df.getColumnCount()];
        for (int i = 0; i < df.getColumnCount(); i++) {
            Object columnName;
            // A missing name stays null here so that the index step below can name the column
            // after its position.
            if ((columnName = df.getColumnName(df.getColumnKey(i))) != null) {
                columnNames[i] = columnName.toString();
            } else {
                columnNames[i] = null;
            }
            columnClasses[i] = df.getColumnClass(df.getColumnKey(i));
        }

        // Initialize column values
        values = new Object[df.getRowCount()][df.getColumnCount()];
        for (int i = 0; i < df.getRowCount(); i++) {
            for (int j = 0; j < df.getColumnCount(); j++) {
                Object val = df.getValueAt(df.getRowKey(i), df.getColumnKey(j));
                // This compares only with the row directly above. For example, if rows 0 and 1
                // both hold equal "EUR" strings, row 1 stores row 0's object.
                if (i > 0 && values[i - 1][j] != null && values[i - 1][j].equals(val)) {
                    val = values[i - 1][j];
                }
                values[i][j] = val;
            }
        }

        // Initialize column index
        final String[] uniqueColumnNames = new String[columnNames.length];
        // Holds every name already given out in this frame, so each column ends up with a distinct
        // name.
        final Set items = new HashSet();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                String item = columnNames[i].intern();
                // A repeated name gets "-0" appended until it is free, so the names "a", "a", "a"
                // become "a", "a-0" and "a-0-0".
                while (items.contains(item)) {
                    item = item + "-0";
                }
                uniqueColumnNames[i] = item;
                items.add(item);
            } else {
                // An unnamed column at position 2 is named "2", and reserve makes that name
                // distinct from earlier names. A later column literally named "2" then becomes
                // "2-0".
                uniqueColumnNames[i] = Integer.toString(i);
                reserve(uniqueColumnNames, i, items);
            }
        }
        columnIndex = new DefaultUniqueIndex<>(uniqueColumnNames);

        // Initialize row index
        rowIndex = new IntegerRangeUniqueIndex(0, values.length - 1);

        // Conversion comes last because convertColumns reads through getColumnKey, getValueAt and
        // getRowCount, which need values and both indexes to be in place.
        if (typeDetector != null) {
            convertColumns(typeDetector);
        }
    }

    /**
     * Reads from a forward-only cursor, so the order of the nextRow, hasMoreColumn and nextColumn
     * calls below matters.
     */
    @SuppressWarnings("unchecked")
    public SimpleDataFrame(DataFrameReader reader, AutoConverter typeDetector) {

        // Initialize column names
        final String[] columnNames = new String[reader.getColumnCount()];
        columnClasses = new Class[reader.getColumnCount()];
        for (int i = 0; i < reader.getColumnCount(); i++) {
            Object columnName;
            if ((columnName = reader.getColumnName(i)) != null) {
                columnNames[i] = columnName.toString();
            } else {
                columnNames[i] = null;
            }
            columnClasses[i] = reader.getClass(i);
        }

        // Initialize column values
        Object[] oldRow = null;
        // A row count of -1 means the count is unknown. Rows are pulled until hasMoreRow is false
        // and collected in a list, because the final array size is known only at the end.
        if (reader.getRowCount() == -1) {
            List newRows = new ArrayList();

            while (reader.hasMoreRow()) {
                reader.nextRow();
                // A row that has no columns at all is skipped entirely.
                if (reader.hasMoreColumn()) {
                    boolean content = false;
                    Object[] row = new Object[reader.getColumnCount()];
                    for (int i = 0; i < reader.getColumnCount(); i++) {
                        if (reader.hasMoreColumn()) {
                            Object val = reader.nextColumn();
                            if (val != null) {
                                row[i] = val;
                                // oldRow is the last row that was kept, not the last row read,
                                // because dropped rows never update it.
                                if (oldRow != null && oldRow[i] != null && oldRow[i].equals(row[i])) {
                                    row[i] = oldRow[i];
                                }
                                content = true;
                            }
                        } else {
                            // Columns beyond the end of a short row stay null.
                            row[i] = null;
                        }
                    }
                    // Only rows with at least one non-null value are kept. A row of all nulls is
                    // dropped and does not become oldRow.
                    if (content) {
                        newRows.add(row);
                        oldRow = row;
                    }
                }
            }

            values = new Object[newRows.size()][];
            for (int i = 0; i < newRows.size(); i++) {
                values[i] = (Object[])newRows.get(i);
            }
        } else {
            // With a known count, exactly getRowCount rows of getColumnCount values are read
            // without checking hasMoreRow or hasMoreColumn, so the reader must supply that many
            // values.
            values = new Object[reader.getRowCount()][reader.getColumnCount()];
            for (int i = 0; i < reader.getRowCount(); i++) {
                reader.nextRow();
                for (int j = 0; j < reader.getColumnCount(); j++) {
                    Object val = reader.nextColumn();
                    if (i > 0 && values[i - 1][j] != null && values[i - 1][j].equals(val)) {
                        val = values[i - 1][j];
                    }
                    values[i][j] = val;
                }
            }
        }

        // Initialize column index
        final String[] uniqueColumnNames = new String[columnNames.length];
        final Set items = new HashSet();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                String item = columnNames[i].intern();
                while (items.contains(item)) {
                    item = item + "-0";
                }
                uniqueColumnNames[i] = item;
                items.add(item);
            } else {
                uniqueColumnNames[i] = Integer.toString(i);
                reserve(uniqueColumnNames, i, items);
            }
        }
        columnIndex = new DefaultUniqueIndex<>(uniqueColumnNames);

        // Initialize row index
        rowIndex = new IntegerRangeUniqueIndex(0, values.length - 1);

        // When the reader reports a class header, type detection is skipped so that the classes
        // from reader.getClass stay as read.
        if (typeDetector != null && !reader.isHasClassHeader()) {
            convertColumns(typeDetector);
        }
    }

    /**
     * Keeps the position name of an unnamed column apart from the names of the other columns, and reserves it.
     */
    private static void reserve(String[] uniqueColumnNames, int i, Set items) {
        // For example, if "1" is already taken, the unnamed column 1 becomes "1-0".
        while (items.contains(uniqueColumnNames[i])) {
            uniqueColumnNames[i] = uniqueColumnNames[i] + "-0";
        }
        items.add(uniqueColumnNames[i]);
    }

    @Override
    public DefaultUniqueIndex<String> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        return rowIndex;
    }

    @Override
    public Class getRowClass(Integer key) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(String s) {
        return columnClasses[getColumnIndex().getAddress(s)];
    }

    @Override
    public Object getValueAt(Integer rowKey, String columnKey) {
        return values[rowKey][getColumnIndex().getAddress(columnKey)];
    }

    @Override
    public void setValueAt(Integer rowKey, String columnKey, Object value) {
        // This compares references, so storing an equal but distinct object still counts as a
        // change and fires the event.
        if (values[rowKey][getColumnIndex().getAddress(columnKey)] != value) {
            values[rowKey][getColumnIndex().getAddress(columnKey)] = value;
            notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
        }
    }

    @Override
    public Series<String, ?> getRow(Integer key) {
        return null;
    }

    @Override
    public DataFrame join(Series series, final String[] columns) {
        return null;
    }

    /**
     * For each column, hands the AutoConverter a read view (the current class, the cell at a row
     * position, and the row count) and a write view that replaces the column class and individual
     * cells in place. The boolean results of the convert calls are OR'ed together, so at most one
     * event fires, and only after all columns are done.
     */
    private void convertColumns(final AutoConverter typeDetector) {
        boolean changed = false;
        for (int i = 0; i < getColumnCount(); i++) {
            final int column = i;
            changed |= typeDetector.convert(new TypeConverter.Input() {

                @Override
                public final Class getType() {
                    return getColumnClass(getColumnKey(column));
                }

                @Override
                public final Object get(int index) {
                    // The int index is boxed as the row key, which works because row keys equal
                    // row positions from 0 to getRowCount() minus 1.
                    return getValueAt(index, getColumnKey(column));
                }

                @Override
                public final int size() {
                    return getRowCount();
                }
            }, new TypeConverter.Output() {

                @Override
                public final void setType(Class type) {
                    columnClasses[column] = type;
                }

                @Override
                public final void set(int index, Object value) {
                    values[index][column] = value;
                }
            });
        }

        if (changed) {
            // TODO Implement changed column event
            notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
        }
    }


}
