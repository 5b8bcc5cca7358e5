package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.ReIndexedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.List;
import java.util.Set;

/**
 * Representation of <code>Query</code> as a <code>DataFrame</code>
 *
 * @param <C> type of the columns to drill down on
 */
public class QueryDataFrame<C> extends AbstractDataFrame<Group, String, Object> implements AggregateDataFrame<C> {

    private final Query query;
    final private boolean includeIndex;

    private UniqueIndex<Group> rowIndex = null;
    private UniqueIndex<String> columnIndex = null;

    private final QueryListener queryListener = new QueryListener() {
        public final void queryChanged() {
            rowIndex = null;
            columnIndex = null;
            notifyDataFrameChanged(new DataFrameEvent(null, null, true));
        }
    };

    public QueryDataFrame(final Query query, final boolean includeIndex) {
        this.query = query;
        this.includeIndex = includeIndex;

        query.addWeakQueryListener(queryListener);
    }

    public Cuboid getCuboid() {
        return query.getCuboid();
    }

    // Query Actions  ------------------------------------------------------------------------------------------------

    public AggregateDataFrame<C> drillDown(final C... measures) {
        return new QueryDataFrame<C>(query.drillDown(measures), includeIndex);
    }

    public AggregateDataFrame<C> drillUp() {
        return new QueryDataFrame<C>(query.drillUp(), includeIndex);
    }

    public AggregateDataFrame<C> slice(final Object values) {
        return new QueryDataFrame<C>(query.slice(values), includeIndex);
    }

    public AggregateDataFrame<C> dice(final Set<Object> valuesSets) {
        return new QueryDataFrame<C>(query.dice(valuesSets), includeIndex);
    }

    public AggregateDataFrame<C> collapse() {
        return new QueryDataFrame<C>(query.collapse(), includeIndex);
    }

    public AggregateDataFrame<C> order(final Aggregation... aggregations) {
        return new QueryDataFrame<C>(query.order(aggregations), includeIndex);
    }

    public AggregateDataFrame<C> pivot(final Aggregation aggregation) {
        return new QueryDataFrame<C>(query.pivot(aggregation), includeIndex);
    }

    public AggregateDataFrame<C> on(final Cuboid... cuboids) {
        return new QueryDataFrame<C>(query.on(cuboids), includeIndex);
    }

    // DataFrame interface methods

    public Class getRowClass(final Group row) {
        return Object.class;
    }

    public Class getColumnClass(final String column) {
        final int address;
        if ((address = getColumnIndex().getAddress(column)) >= 0) {
            if (includeIndex) {
                if (address < query.getDimensions().path.length) {
                    return query.getCuboid().getCube().getDataFrame().getColumnClass(query.getDimensions().path[address]);
                } else {
                    return query.getAggregations()[address - query.getDimensions().path.length].getType();
                }
            } else {
                return query.getAggregations()[address].getType();
            }
        }
        return Object.class;
    }

    public Object getValueAt(Group path, String column) {
        final int address;
        if ((address = getColumnIndex().getAddress(column)) >= 0) {
            if (path == null) {
                System.err.println("QueryDataFrame: path is null");
            }
            assert path != null;
            if (includeIndex) {
                if (address < query.getDimensions().path.length) {
                    int derivedAddress = address;
                    if (query.getDimensions() != null) {
                        Object columnKey = query.getDimensions().path[address];
                        derivedAddress = query.getDimensions().getIndex(columnKey);
                    }

                    if (path != null) {
                        return path.getPath(derivedAddress);
                    }
                    return null;

                } else {
                    final int aggregationAddress = address - query.getDimensions().path.length;
                    return query.getValue(path, query.getAggregations()[aggregationAddress]);
                }
            } else {
                return query.getValue(path, query.getAggregations()[address]);
            }
        }
        return null;
    }

    public Series<String, ?> getRow(Group path) {
        return null;
    }

    public Series<Group, Object> getColumn(String column) {
        final int address = getColumnIndex().getAddress(column);
        final int aggregationAddress;
        if (includeIndex) {
            if (address < query.getDimensions().path.length) {
                return new DimensionColumn(query.getCuboid().getCube().getDataFrame(), column, address);
            } else {
                aggregationAddress = address - query.getDimensions().path.length;
            }
        } else {
            aggregationAddress = address;
        }
        return new AggregationColumn(query.getAggregations()[aggregationAddress], column);
    }

    public Iterable<Group> rows() {
        return query.getGroups();
    }

    public Iterable<String> columns() {
        return getColumnIndex().keys();
    }

    public Group getRowKey(int index) {
        final List groups = query.getGroups();
        if (index >= 0 && index < groups.size()) {
            final Group group;
            return group = (Group) groups.get(index);
        }
        return null;
    }

    public String getColumnKey(int index) {
        if (includeIndex) {
            if (index < query.getDimensions().path.length) {
                return query.getDimensions().path[index].toString();
            } else {
                index -= query.getDimensions().path.length;
            }
        }
        return query.getAggregations()[index].getName();
    }

    public int getRowAddress(final Group row) {
        return getRowIndex().getAddress(row);
    }

    public int getColumnAddress(final String column) {
        return getColumnIndex().getAddress(column);
    }

    public int getRowCount() {
        return query.getGroups().size();
    }

    public int getColumnCount() {
        if (includeIndex) {
            return query.getDimensions().path.length + query.getAggregations().length;
        } else {
            return query.getAggregations().length;
        }
    }

    public DataFrame<MultiKey, String, Object> reindexRows(final String... rows) {
        return new ReIndexedDataFrame(this, new ReIndexedDataFrame.ReIndexRecipe<MultiKey, String>() {

            @SuppressWarnings("unchecked")
            public final UniqueIndex<MultiKey> buildRowIndex() {
                int i = 0;
                final MultiKey[] keys = new MultiKey[getRowCount()];
                for (Group group : rows()) {
                    final Object[] os = new Object[rows.length];
                    int i1 = 0;
                    for (String s : rows) {
                        os[i1++] = getValueAt(group, s);
                    }
                    final MultiKey key = new MultiKey(os);
                    keys[i++] = key;
                }
                final DefaultUniqueIndex index;
                return index = new DefaultUniqueIndex(keys);
            }

            public final UniqueIndex<String> buildColumnIndex() {
                return getColumnIndex();
            }
        });
    }

    public DataFrame join(Series series, String[] columns) {
        return null;
    }

    public UniqueIndex<Group> getRowIndex() {
        if (rowIndex == null) {
            final Group[] groups = new Group[query.getGroups().size()];
            int i = 0;
            for (Group group : query.getGroups()) {
                groups[i++] = group;
            }
            return rowIndex = new DefaultUniqueIndex<Group>(groups);
        }
        return rowIndex;
    }

    public UniqueIndex<String> getColumnIndex() {
        if (columnIndex == null) {
            final String[] ss = new String[getColumnCount()];
            for (int i = 0; i < getColumnCount(); i++) {
                ss[i] = getColumnKey(i);
            }
            return columnIndex = new DefaultUniqueIndex<String>(ss);
        }
        return columnIndex;
    }

    final class AggregationColumn extends AbstractSeries {

        private final Aggregation aggregation;
        private final String name;

        private AggregationColumn(final Aggregation aggregation, final String name) {
            this.aggregation = aggregation;
            this.name = name;
        }

        public final Object getName() {
            return name;
        }

        public final Class<Double> getType() {
            return Double.class;
        }

        public final int size() {
            return QueryDataFrame.this.getRowCount();
        }

        public final Iterable<Group> keys() {
            return QueryDataFrame.this.rows();
        }

        public final Series reindex(final Object... keys) {
            return null;
        }

        public final Series<Group, Object> head(final int n) {
            return null;
        }

        public final Series<Group, Object> tail(final int n) {
            return null;
        }

        public final int getAddress(final Object key) {
            return QueryDataFrame.this.getRowAddress((Group) key);
        }

        public final Object getKey(final int address) {
            return QueryDataFrame.this.getRowKey(address);
        }

        public final Object get(Object key) {
            return query.getValue((Group) key, aggregation);
        }
    }

    final class DimensionColumn extends AbstractSeries {

        private final DataFrame<Group, String, Object> dataFrame;
        private final String name;
        private final int dimensionIndex;

        private DimensionColumn(final DataFrame<Group, String, Object> dataFrame, final String name, final int dimensionIndex) {
            this.dataFrame = dataFrame;
            this.name = name;
            this.dimensionIndex = dimensionIndex;
        }

        public final Object getName() {
            return name;
        }

        public final Class getType() {
            return dataFrame.getColumnClass(name);
        }

        public final int size() {
            return QueryDataFrame.this.getRowCount();
        }

        public final Iterable<Group> keys() {
            return QueryDataFrame.this.rows();
        }

        public final Series reindex(Object... keys) {
            return null;
        }

        public final Series<Group, Object> head(int n) {
            return null;
        }

        public final Series<Group, Object> tail(int n) {
            return null;
        }

        public final int getAddress(final Object key) {
            return QueryDataFrame.this.getRowAddress((Group) key);
        }

        public final Object getKey(final int address) {
            return QueryDataFrame.this.getRowKey(address);
        }

        public final Object get(final Object key) {
            if (key != null) {
                return ((Group) key).getPath(dimensionIndex);
            } else return null;
        }
    }
}
