/*
 * Presents the groups and aggregated values of a Query as a two-dimensional data frame. Its rows
 * are the query's groups. Its columns are one per aggregation, preceded by one per drilled-down
 * dimension when includeIndex is set. Column lookups turn a column key into an address through a
 * lazily built index, then split that address into a dimension position or an aggregation
 * position. Query actions wrap the derived query in a new frame with the same includeIndex
 * setting; row and column indexes stay cached until the query reports a change, which drops them
 * and notifies this frame's listeners.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.ReIndexRecipe;
import com.daltevex.molap.dataframe.ReIndexedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.List;
import java.util.Set;

/**
 * Data frame view of the results of a query.
 *
 * Representation of <code>Query</code> as a <code>DataFrame</code>
 *
 * @param <C> type of the columns to drill down on
 */
public class QueryDataFrame<C> extends AbstractDataFrame<Group, String, Object> implements AggregateDataFrame<C> {

    /**
     * Source of groups, dimensions, aggregations and values; reads go back to it, so results
     * follow the query's current state.
     */
    private final Query query;
    /**
     * When true, dimension columns come first and shift every aggregation address up by the number
     * of dimensions.
     */
    private final boolean includeIndex;
    /**
     * Caches built on first use by getRowIndex and getColumnIndex and reset to null by
     * queryListener.
     */
    private UniqueIndex<Group> rowIndex = null;
    private UniqueIndex<String> columnIndex = null;

    public QueryDataFrame(Query query, boolean includeIndex) {
        this.query = query;
        this.includeIndex = includeIndex;

        // queryListener is assigned by a field initializer, which runs before this constructor
        // body, so the listener is already set here.
        query.addWeakQueryListener(queryListener);
    }

    public Cuboid getCuboid() {
        return query.getCuboid();
    }

    // Query Actions  ------------------------------------------------------------------------------------------------

    public AggregateDataFrame<C> drillDown(C... dimensions) {
        // Each action wraps the query returned by the matching Query method in a fresh frame; this
        // frame and its caches are left as they are.
        return new QueryDataFrame(query.drillDown(dimensions), includeIndex);
    }

    public AggregateDataFrame<C> drillUp() {
        return new QueryDataFrame(query.drillUp(), includeIndex);
    }

    public AggregateDataFrame<C> slice(Object value) {
        return new QueryDataFrame(query.slice(value), includeIndex);
    }

    public AggregateDataFrame<C> dice(Set<Object> valuesSets) {
        return new QueryDataFrame(query.dice(valuesSets), includeIndex);
    }

    public AggregateDataFrame<C> collapse() {
        return new QueryDataFrame(query.collapse(), includeIndex);
    }

    public AggregateDataFrame<C> order(Aggregation... aggregations) {
        return new QueryDataFrame(query.order(aggregations), includeIndex);
    }

    public AggregateDataFrame<C> pivot(Aggregation aggregation) {
        return new QueryDataFrame(query.pivot(aggregation), includeIndex);
    }

    public AggregateDataFrame<C> on(Cuboid... cuboids) {
        return new QueryDataFrame(query.on(cuboids), includeIndex);
    }

    // DataFrame interface methods

    public Class getRowClass(Group rowKey) {
        return Object.class;
    }

    public Class getColumnClass(String columnKey) {
        // Addresses below the dimension count name dimension columns, whose class is looked up in
        // the cube's source data frame by the dimension. Higher addresses are shifted down to
        // aggregation positions: with two dimensions and three aggregations, address 3 maps to
        // aggregation 1. Unknown keys give Object.class.
        final int columnAddress = getColumnIndex().getAddress(columnKey);
        if (columnAddress >= 0) {
            int index = columnAddress;
            if (includeIndex) {
                if (index < query.getDimensions().path.length) {
                    return query.getCuboid().getCube().getDataFrame().getColumnClass(query.getDimensions().path[index]);
                } else {
                    index -= query.getDimensions().path.length;
                }
            }
            return query.getAggregations()[index].getType();
        } else {
            return Object.class;
        }
    }

    public Object getValueAt(Group rowKey, String columnKey) {
        final int columnAddress = getColumnIndex().getAddress(columnKey);
        if (columnAddress >= 0) {
            int index = columnAddress;
            if (rowKey == null) {
                System.err.println("QueryDataFrame: path is null");
            }
            assert rowKey != null;
            if (includeIndex) {
                // The column's position in the dimension path is turned into the dimension's own
                // index via getIndex, and that index selects which level of the group's path is
                // returned.
                if (index < query.getDimensions().path.length) {
                    final Object dimension;
                    if (query.getDimensions() != null) {
                        dimension = query.getDimensions().path[index];
                        index = query.getDimensions().getIndex(dimension);
                    }
                    return rowKey != null ? rowKey.getPath(index) : null;
                } else {
                    index -= query.getDimensions().path.length;
                }
            }
            // Aggregation cells are computed by the query from the group and aggregation rather
            // than read from this frame.
            return query.getValue(rowKey, query.getAggregations()[index]);
        } else {
            return null;
        }
    }

    public Series<String, ?> getRow(Group rowKey) {
        return null;
    }

    public Series<Group, Object> getColumn(String key) {
        final int index = getColumnIndex().getAddress(key);
        if (includeIndex) {
            // Dimension columns become series that read the group path at the column's position;
            // aggregation columns become series that ask the query for each value.
            if (index < query.getDimensions().path.length) {
                return new DimensionColumnSeries(query.getCuboid().getCube().getDataFrame(), key, index);
            } else {
                return new AggregationColumnSeries(query.getAggregations()[index - query.getDimensions().path.length], key);
            }
        } else {
            return new AggregationColumnSeries(query.getAggregations()[index], key);
        }
    }

    public Iterable<Group> rows() {
        // Row order is the order of the query's group list, which getRowKey and getRowIndex also
        // use.
        return query.getGroups();
    }

    public Iterable<String> columns() {
        return getColumnIndex().keys();
    }

    public Group getRowKey(int index) {
        final List<Group> groups = query.getGroups();
        // Out-of-range addresses, including negative ones, give null instead of throwing.
        if (index >= 0 && index < groups.size()) {
            Group r;
            return r = groups.get(index);
        }
        return null;
    }

    public String getColumnKey(int index) {
        if (includeIndex) {
            if (index < query.getDimensions().path.length) {
                // Dimension keys are the toString of the dimension objects and aggregation keys
                // are their names; getColumnIndex builds its keys here, so these strings are what
                // getValueAt and getColumnClass look up.
                return query.getDimensions().path[index].toString();
            } else {
                index -= query.getDimensions().path.length;
            }
        }
        return query.getAggregations()[index].getName();
    }

    public int getRowAddress(Group rowKey) {
        return getRowIndex().getAddress(rowKey);
    }

    public int getColumnAddress(String columnKey) {
        return getColumnIndex().getAddress(columnKey);
    }

    public int getRowCount() {
        return query.getGroups().size();
    }

    public int getColumnCount() {
        if (includeIndex) {
            // Must agree with getColumnKey's layout: dimensions first, then aggregations.
            return query.getDimensions().path.length + query.getAggregations().length;
        } else {
            return query.getAggregations().length;
        }
    }

    public DataFrame<MultiKey, String, Object> reindexRowsUsingColumns(final String... rows) {
        // Each group gets a new row key made from its values in the named columns, while columns
        // keep this frame's index.
        return new ReIndexedDataFrame<MultiKey, String, Object>(this, new ReIndexRecipe<MultiKey, String>() {
            public UniqueIndex<MultiKey> buildRowIndex() {
                int r = 0;
                MultiKey[] keys = new MultiKey[getRowCount()];
                // Rows are visited in rows() order, so key r belongs to the r-th group; reindexing
                // by columns "a" and "b" gives each group the key (its value in a, its value in
                // b).
                for (Group originalRowKey : rows()) {
                    Object[] values = new Object[rows.length];
                    int index = 0;
                    for (String column : rows) {
                        values[index++] = getValueAt(originalRowKey, column);
                    }
                    MultiKey key = new MultiKey(values);
                    keys[r++] = key;
                }
                return new DefaultUniqueIndex<MultiKey>(keys);
            }

            public UniqueIndex<String> buildColumnIndex() {
                return getColumnIndex();
            }
        });
    }

    public DataFrame join(Series series, String[] strings) {
        return null;
    }

    public UniqueIndex<Group> getRowIndex() {
        // Copies the group list into an array once; later calls reuse it until queryListener
        // clears it.
        if (rowIndex == null) {
            Group[] keys = new Group[query.getGroups().size()];
            int i = 0;
            for (Group key : query.getGroups()) {
                keys[i++] = key;
            }
            rowIndex = new DefaultUniqueIndex<Group>(keys);
        }
        return rowIndex;
    }

    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            // Keys are generated in address order, so the key at position i is exactly
            // getColumnKey(i).
            String[] keys = new String[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                keys[i] = getColumnKey(i);
            }
            columnIndex = new DefaultUniqueIndex<String>(keys);
        }
        return columnIndex;
    }

    /**
     * Column view of one aggregation, keyed by the frame's rows, whose values are computed on
     * demand by the query.
     */
    private final class AggregationColumnSeries extends AbstractSeries {

        private final Aggregation aggregation;

        private final String columnName;

        private AggregationColumnSeries(Aggregation aggregation, String columnName) {
            this.aggregation = aggregation;
            this.columnName = columnName;
        }

        public Object getName() {
            return columnName;
        }

        public Class getType() {
            return aggregation.getType();
        }

        public int size() {
            return getRowCount();
        }

        public Iterable<Group> keys() {
            return rows();
        }

        public Series reindex(Object... keys) {
            return null;
        }

        public Series<Group, Object> head(int size) {
            return null;
        }

        public Series<Group, Object> tail(int size) {
            return null;
        }

        /**
         * Keys must be Group instances, or the cast fails.
         */
        public int getAddress(Object keyObject) {
            final Group key = (Group) keyObject;
            return getRowAddress(key);
        }

        public Object getKey(int address) {
            return getRowKey(address);
        }

        public Object get(Object keyObject) {
            final Group key = (Group) keyObject;
            return query.getValue(key, aggregation);
        }
    }

    /**
     * Column view of one dimension: each row's value is the entry of its group path at the given
     * level.
     */
    private final class DimensionColumnSeries extends AbstractSeries {

        private final DataFrame<Group, String, Object> dataFrame;

        private final String columnName;

        private final int level;

        private DimensionColumnSeries(DataFrame<Group, String, Object> dataFrame, String columnName, int level) {
            this.dataFrame = dataFrame;
            this.columnName = columnName;
            this.level = level;
        }

        public Object getName() {
            return columnName;
        }

        public Class getType() {
            // The type is looked up by this column's name in the data frame passed in, which
            // getColumn sets to the cube's source data frame.
            return dataFrame.getColumnClass(columnName);
        }

        public int size() {
            return getRowCount();
        }

        public Iterable<Group> keys() {
            return rows();
        }

        public Series reindex(Object... keys) {
            return null;
        }

        public Series<Group, Object> head(int size) {
            return null;
        }

        public Series<Group, Object> tail(int size) {
            return null;
        }

        public int getAddress(Object keyObject) {
            final Group key = (Group) keyObject;
            return getRowAddress(key);
        }

        public Object getKey(int address) {
            return getRowKey(address);
        }

        public Object get(Object keyObject) {
            final Group key = (Group) keyObject;
            // A null group gives null instead of failing.
            return key != null ? key.getPath(level) : null;
        }
    }

    /**
     * Kept in a field so the listener lives as long as this frame. Both caches are cleared before
     * notifying, so listeners that read the frame during the event get indexes rebuilt from the
     * changed query; the event carries null keys and the flag set.
     */
    private final QueryListener queryListener = new QueryListener() {
        public void queryChanged() {
            rowIndex = null;
            columnIndex = null;
            notifyDataFrameChanged(new DataFrameEvent<Group, String>(null, null, true));
        }
    };
}
