/*
 * Presents a data frame whose columns form an editable, ordered list of Column providers placed
 * over the rows of a wrapped frame. A provider can pass a source column through, rename one, or
 * compute values. columnKeys sets the column order and columns maps each key to its provider.
 * Every mutator updates both, then calls invalidate and scheduleUpdate, so the column index is
 * rebuilt from columnKeys. Change events from derived columns reach this frame's listeners through
 * the shared columnListener.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.common.logging.Logging;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapped data frame.
 */
public class WrappedDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    /**
     * The order of this list is the order of the column index; each entry is expected to be a key
     * in columns.
     */
    private List<C> columnKeys = new ArrayList<C>();

    private Map<C, Column<R, C, V>> columns = new LinkedHashMap<C, Column<R, C, V>>();

    /**
     * Turns a single-column change into a DataFrameEvent for the same rows, with that column as
     * the only affected column.
     */
    private final ColumnListener<R, C, V> columnListener = new ColumnListener<R, C, V>() {
        @Override
        public final void columnChanged(ColumnEvent<R, C, V> event) {
            WrappedDataFrame.this.notifyDataFrameChanged(new DataFrameEvent<>(event.getAffectedRows(), Collections.singleton(event.getAffectedColumn()), false));
        }
    };

    public WrappedDataFrame(DataFrame<R, C, V> dataFrame) {
        // The recipe reads the instance field columnKeys, and an anonymous class passed to super
        // cannot reach instance fields before the superclass constructor runs, so the recipe is
        // set here instead.
        super(dataFrame, null);
        setRecipe(new ReMappedRecipe<R, C>() {
            @Override
            final public UniqueIndex<R> buildRowIndex() {
                // Rows are the wrapped frame's own; only the columns are remapped.
                return dataFrame.getRowIndex();
            }

            @Override
            final public UniqueIndex<C> buildColumnIndex() {
                // Built from columnKeys as it stands when the method is called, so the index
                // follows every add, remove and modify.
                return new DefaultUniqueIndex<>(columnKeys, false);
            }
        });
    }

    @Override
    public String getColumnName(C column) {
        // The map lookup has no null check, so an unknown key fails here, while getColumnClass
        // logs and falls back to Object.class.
        return columns.get(column).getColumnName();
    }

    @Override
    public Class getColumnClass(C column) {
        Column<R, C, V> c = columns.get(column);
        if (c != null) {
            return c.getType(this);
        } else {
            Logging.getInstance().process(new IllegalArgumentException("Column " + column + " doesn't exists"));
            return Object.class;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public V getValueAt(R row, C column) {
        // An unknown column reads as null, without logging.
        Column<R, C, V> c = columns.get(column);
        if (c != null) {
            return c.getValue(this, row);
        } else {
            return null;
        }
    }

    /**
     * Adds all columns in the original data frame.
     */
    public void addOriginalColumns() {
        // Each source column is wrapped in an InternalDataFrameColumn keyed by its own name; the
        // asserts run only when assertions are enabled.
        for (C sourceColumn : dataFrame.columns()) {
            assert getOriginalDataFrame().getColumnIndex().contains(sourceColumn) : "Column " + sourceColumn + " doesn't exists";
            assert !columns.containsKey(sourceColumn) : "Column " + sourceColumn + " already exists";
            columnKeys.add(sourceColumn);
            columns.put(sourceColumn, new InternalDataFrameColumn(sourceColumn));
        }
        invalidate();
        scheduleUpdate();
    }

    /**
     * Adds original columns.
     *
     * @param column the column.
     */
    @SuppressWarnings("unchecked")
    public void addOriginalColumn(C... column) {
        for (C c : column) {
            assert getOriginalDataFrame().getColumnIndex().contains(c) : "Column " + c + " doesn't exists";
            assert !columns.containsKey(c) : "Column " + c + " already exists";
            columnKeys.add(c);
            columns.put(c, new InternalDataFrameColumn(c));
        }
        invalidate();
        scheduleUpdate();
    }

    /**
     * Checks by default that originalColumn exists in the wrapped frame.
     */
    public void addRenamedColumn(C originalColumn, C newColumn) {
        addRenamedColumn(originalColumn, newColumn, true);
    }

    public void addRenamedColumn(C originalColumn, C newColumn, boolean validate) {
        // Passing validate as false skips the existence check, and either check runs only when
        // assertions are enabled.
        assert !validate || getOriginalDataFrame().getColumnIndex().contains(originalColumn) : "Column " + originalColumn + " doesn't exists";
        assert !columns.containsKey(originalColumn) : "Column " + originalColumn + " already exists";
        columnKeys.add(newColumn);
        // The provider is stored under newColumn but reads its values and type from
        // originalColumn.
        columns.put(newColumn, new InternalDataFrameColumn(newColumn, originalColumn));
        invalidate();
        scheduleUpdate();
    }

    @SuppressWarnings("unchecked")
    public void addDerivedColumn(Column<R, C, V>... column) {
        // Each derived column gets the shared columnListener, so its change events are forwarded
        // as frame events.
        for (Column<R, C, V> dc : column) {
            columnKeys.add(dc.getKey());
            columns.put(dc.getKey(), dc);
            dc.addColumnListener(columnListener);
        }
        invalidate();
        scheduleUpdate();
    }

    @SuppressWarnings("unchecked")
    public void removeDerivedColumn(Column<R, C, V>... column) {
        for (Column<R, C, V> dc : column) {
            columnKeys.remove(dc.getKey());
            // The two-argument remove deletes the mapping only while it still points to this same
            // provider.
            columns.remove(dc.getKey(), dc);
            dc.removeColumnListener(columnListener);
        }
        invalidate();
        scheduleUpdate();
    }


    @Override
    public DataFrame<R, C, V> getOriginalDataFrame() {
        return dataFrame;
    }

    /**
     * index is a position in the view's column order, that is, in columnKeys.
     */
    public Column getCalculatedColumnAt(int index) {
        return columns.get(columnKeys.get(index));
    }

    /**
     * Modifies a column on the fly.
     *
     * @param oldColumn the old column.
     * @param newColumn the new column.
     */
    public void modifyColumn(C oldColumn, Column<R, C, V> newColumn) {
        // Detaching the old provider first stops its events from still reaching this frame.
        columns.get(oldColumn).removeColumnListener(columnListener);
        // The new key takes over the old key's position, so the column order stays the same.
        columnKeys.set(columnKeys.indexOf(oldColumn), newColumn.getKey());
        // The old key is remapped as well, so lookups by either key reach the new provider.
        // Example: replacing "a" with a column keyed "b" leaves "b" in a's position and maps both
        // "a" and "b" to it.
        columns.put(oldColumn, newColumn);
        columns.put(newColumn.getKey(), newColumn);
        newColumn.addColumnListener(columnListener);
        invalidate();
        scheduleUpdate();
    }

    /**
     * Supplies the key, type, name and values for one column of a WrappedDataFrame; the frame is
     * passed in so a provider can read its original frame.
     */
    public static interface Column<R, C, V> {

        /**
         * Returns the unique key. This key is used in the column index and the column map.<br/>
         * The key may differ from <code>getColumnName()</code>.
         * @return the unique key.
         */
        C getKey();

        Class getType(WrappedDataFrame<R, C, V> dataFrame);

        /**
         * Returns the column's name. It doesn't have to be unique.
         * @return the column's name. It doesn't have to be unique.
         */
        String getColumnName();

        V getValue(WrappedDataFrame<R, C, V> dataFrame, R row);

        void addColumnListener(ColumnListener<R, C, V> listener);

        void removeColumnListener(ColumnListener<R, C, V> listener);
    }

    public static class ColumnEvent<R, C, V> {

        private final Iterable<R> affectedRows;

        private final C affectedColumn;

        public ColumnEvent(Iterable<R> affectedRows, C affectedColumn) {
            this.affectedRows = affectedRows;
            this.affectedColumn = affectedColumn;
        }

        public Iterable<R> getAffectedRows() {
            return affectedRows;
        }

        public C getAffectedColumn() {
            return affectedColumn;
        }
    }

    public static interface ColumnListener<R, C, V> {
        void columnChanged(ColumnEvent<R, C, V> event);
    }

    public static abstract class AbstractColumn<R, C, V> implements Column<R, C, V> {

        /**
         * Listeners are kept in a list taken from the factory's copyOnWriteArrayList.
         */
        private final List<ColumnListener<R, C, V>> listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();


        @Override
        public void addColumnListener(ColumnListener<R, C, V> listener) {
            listeners.add(listener);
        }

        @Override
        public void removeColumnListener(ColumnListener<R, C, V> listener) {
            listeners.remove(listener);
        }

        /**
         * Calls listeners in the order they were added, on the calling thread.
         */
        protected void notifyColumnChanged(ColumnEvent<R, C, V> event) {
            for (ColumnListener<R, C, V> listener : listeners) {
                listener.columnChanged(event);
            }
        }
    }

    /**
     * A column whose values are computed by code.
     */
    public static abstract class DerivedColumn<R, C, V> implements Column<R, C, V> {

        private final C key;

        private final Class type;

        /**
         * Left null until the first listener is added.
         */
        private List<ColumnListener<R, C, V>> columnListeners;

        public DerivedColumn(C key, Class type) {
            this.key = key;
            this.type = type;
        }

        @Override
        public String getColumnName() {
            return getKey().toString();
        }

        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return type;
        }

        @Override
        public String toString() {
            return key.toString();
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> listener) {
            if (columnListeners == null) {
                columnListeners = new ArrayList<>();
            }
            columnListeners.add(listener);
        }

        @Override
        public void removeColumnListener(ColumnListener<R, C, V> listener) {
            columnListeners.remove(listener);
        }
    }

    public static class SumColumn<R, C, V> extends DerivedColumn<R, C, V> {

        private final C[] columns;

        public SumColumn(C key, C... columns) {
            super(key, Number.class);
            this.columns = columns;
        }

        @Override
        @SuppressWarnings("unchecked")
        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            // Values come from the original frame, so the summed keys must be source columns
            // rather than other derived columns.
            DataFrame<R, C, V> originalDataFrame = dataFrame.getOriginalDataFrame();
            Number result = null;
            for (Object column : columns) {
                Object value = originalDataFrame.getValueAt(row, (C) column);
                if (value != null && value instanceof Number) {
                    // The first number is kept as it is, and each later addend turns the sum into
                    // a Double. Example: Integer 2 alone gives 2, while Integer 2 and Integer 3
                    // give the Double 5.0. Nulls and non-numbers are skipped, and a row with no
                    // numbers gives null.
                    result = result == null ? (Number) value : result.doubleValue() + ((Number) value).doubleValue();
                }
            }
            return (V) result;
        }
    }

    /**
     * The key is the name, so two columns with the same name would collide in the column map.
     */
    public static abstract class NamedTypedColumn<R, V> extends AbstractColumn<R, String, V> {

        private String name;

        private Class type;

        public NamedTypedColumn(String name, Class type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String getKey() {
            return getColumnName();
        }

        @Override
        public Class getType(WrappedDataFrame<R, String, V> dataFrame) {
            return type;
        }

        @Override
        public String getColumnName() {
            return name;
        }
    }

    /**
     * Reads values and type from a frame given at construction and ignores the frame passed to its
     * methods; it never sends change events.
     */
    public static class DataFrameColumn<R, C, V> implements Column<R, C, V> {

        private final DataFrame<R, C, V> dataFrame;

        private final C key;

        private final C sourceColumn;

        public DataFrameColumn(DataFrame<R, C, V> dataFrame, C sourceColumn, C key) {
            this.dataFrame = dataFrame;
            this.sourceColumn = sourceColumn;
            this.key = key;
        }

        public DataFrameColumn(DataFrame<R, C, V> dataFrame, C column) {
            this(dataFrame, column, column);
        }


        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return this.dataFrame.getColumnClass(sourceColumn);
        }

        @Override
        public String getColumnName() {
            return key.toString();
        }

        @Override
        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            return this.dataFrame.getValueAt(row, sourceColumn);
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> listener) {
            // Do nothing.
        }

        @Override
        public void removeColumnListener(ColumnListener<R, C, V> listener) {
            // Do nothing.
        }
    }

    /**
     * Being an inner class, it reads through the enclosing frame's original frame, with key and
     * sourceColumn kept apart so a column can be shown under a new key.
     */
    public class InternalDataFrameColumn implements Column<R, C, V> {

        private final C key;

        private final C sourceColumn;

        private WrappedDataFrame owner = WrappedDataFrame.this;

        public InternalDataFrameColumn(C key, C sourceColumn) {
            this.key = key;
            this.sourceColumn = sourceColumn;
        }

        public InternalDataFrameColumn(C key) {
            this(key, key);
        }


        @Override
        public C getKey() {
            return key;
        }

        @Override
        public Class getType(WrappedDataFrame<R, C, V> dataFrame) {
            return owner.getOriginalDataFrame().getColumnClass(sourceColumn);
        }

        @Override
        public String getColumnName() {
            return key.toString();
        }

        @Override
        public V getValue(WrappedDataFrame<R, C, V> dataFrame, R row) {
            // The unchecked cast treats the source value as V.
            return (V) owner.getOriginalDataFrame().getValueAt(row, this.sourceColumn);
        }

        @Override
        public void addColumnListener(ColumnListener<R, C, V> listener) {
        }

        @Override
        public void removeColumnListener(ColumnListener<R, C, V> listener) {
        }
    }
}
