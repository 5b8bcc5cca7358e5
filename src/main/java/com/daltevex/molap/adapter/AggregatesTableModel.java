/*
 * Presents a query's groups as table rows: the leading columns hold each group's dimension values
 * in display order, and the trailing columns hold the query's aggregation results. The display
 * dimensions default to the query's own but may be overridden to reorder columns. A lazily built
 * group-to-row map is cleared, and a structure change fired, whenever the query, its contents or
 * the display dimensions change.
 */
package com.daltevex.molap.adapter;

import com.daltevex.data.table.AbstractTableModel;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.GroupFactory;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.QueryListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Table model for cube.
 */
public class AggregatesTableModel extends AbstractTableModel {

    private Query query;

    private Dimensions dimensions;
    /**
     * Row of each group, filled by getGroupIndex; null means it must be rebuilt before use.
     */
    private Map<Group, Integer> index;

    private final QueryListener queryListener = new QueryListener() {

        @Override
        public void queryChanged() {
            index = null;
            fireTableStructureChanged();
        }
    };

    public AggregatesTableModel(Query query) {
        this.query = query;
        this.query.addWeakQueryListener(queryListener);
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < getDimensions().path.length) {
            return getDimensions().path[columnIndex].toString();
        } else {
            // Aggregation columns follow the dimension columns: with 2 dimensions, column 3
            // becomes aggregation 1.
            columnIndex -= getDimensions().path.length;
            return query.getAggregations()[columnIndex].getName();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < getDimensions().path.length) {
            return query.getCuboid().getCube().getDataFrame().getColumnClass(getDimensions().path[columnIndex]);
        } else {
            columnIndex -= getDimensions().path.length;
            return query.getAggregations()[columnIndex].getType();
        }
    }

    @Override
    public int getRowCount() {
        return query.getGroups().size();
    }

    @Override
    public int getColumnCount() {
        return getDimensions().path.length + query.getAggregations().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Group group = query.getGroups().get(rowIndex);
        assert group != null;
        if (columnIndex < getDimensions().path.length) {
            // Only with overridden dimensions is the display column mapped to that dimension's
            // position in the query's path, e.g. display order (b, a) over query order (a, b)
            // turns column 0 into path index 1.
            if (dimensions != null) { // Use index
                Object column = getDimensions().path[columnIndex];
                columnIndex = query.getDimensions().getIndex(column);
            }
            return group.getPath(columnIndex);
        } else {
            columnIndex -= getDimensions().path.length;
            return query.getValue(group, query.getAggregations()[columnIndex]);
        }
    }

    public void setDimensions(Dimensions dimensions) {
        if (this.dimensions != dimensions) {
            this.dimensions = dimensions;
            index = null;
            fireTableStructureChanged();
        }
    }

    public Dimensions getDimensions() {
        return dimensions != null ? dimensions : query.getDimensions();
    }

    public void setQuery(Query query) {
        if (this.query != query) {
            // Detaching from the old query stops its later changes from clearing this model's
            // index.
            if (this.query != null) {
                this.query.removeQueryListener(queryListener);
            }

            this.query = query;
            index = null;

            if (this.query != null) {
                this.query.addWeakQueryListener(queryListener);
            }

            fireTableStructureChanged();
        }
    }

    /**
     * Rebuilds the map by regenerating each row's group from its cells; if two rows give the same
     * group, the first row is kept and the duplicate is reported on standard error. An unknown
     * group gives null.
     */
    public Integer getGroupIndex(Group group) {
        if (index == null) {
            index = new HashMap<Group, Integer>();
            for (int r = 0; r < getRowCount(); r++) {
                final Group g = getGroup(r);
                if (!index.containsKey(g)) {
                    index.put(g, r);
                } else {
                    System.err.println("Not unique " + g);
                }
            }
        }
        return index.get(group);
    }

    /**
     * Path values follow the display order, so with overridden dimensions the built group may not
     * equal the query's own group for that row.
     */
    public Group getGroup(int row) {
        final Object[] path = getDimensions().path;
        final Object[] values = new Object[path.length];
        for (int i = 0; i < path.length; i++) {
            values[i] = getValueAt(row, i);
        }
        return GroupFactory.create(values);
    }
}
