/*
 * Turns the last dimension of a source query into columns. Rows are the groups of the source
 * cuboid drilled up one level. Each column is an aggregation that drills a row back down by one
 * value of the dropped dimension and computes the wrapped aggregation on the source cuboid. Rows,
 * cuboid and columns are rebuilt together by refresh on the first read after a source change or a
 * new dice sets the dirty flag. Columns come either from the constructor or from the source
 * cuboid's values.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.AbstractAggregation;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Query that turns each value of the last dimension into an aggregation of its own.
 *
 */
public class PivotQuery extends AbstractQuery {

    private final Query query;

    private Cuboid cuboid;

    private final Aggregation aggregation;

    private Aggregation[] aggregations;

    private Object[] columns;

    private List<Group> groups;

    private Set<Object> dice;

    private QueryListener queryListener = new QueryListener() {

        @Override
        public final void queryChanged() {
            setDirty(true);

            notifyQueryChanged();
        }
    };

    public PivotQuery(Query query, Aggregation aggregation) {
        this.query = query;
        this.aggregation = aggregation;
        this.columns = null;

        query.addWeakQueryListener(queryListener);
    }

    public PivotQuery(Query query, Aggregation aggregation, Object[] columns) {
        this.query = query;
        this.aggregation = aggregation;
        this.columns = columns;

        query.addWeakQueryListener(queryListener);
    }

    private void refresh() {
        setDirty(false);

        // The dice is applied after drilling up, so it filters rows, not the column values.
        Cuboid cuboid = query.getCuboid().drillUp();
        if (dice != null) {
            cuboid = cuboid.dice(dice);
        }

        List<Group> groups = new ArrayList<Group>();
        for (Group group : cuboid.getGroups()) {
            groups.add(group);
        }

        Object[] columns;
        if (this.columns != null) {
            columns = this.columns;
        } else {
            // Columns are taken from the source cuboid's values, not from the diced rows; non-null
            // values must be mutually Comparable or the sort throws ClassCastException.
            columns = query.getCuboid().getValues().toArray();

            // Nulls are sorted last
            Arrays.sort(columns, new Comparator<Object>(){

                @Override
                public final int compare(Object o1, Object o2) {
                    // For values {2021, null, 2019} the order is [2019, 2021, null].
                    if (o1 == null) {
                        return o2 == null ? 0 : 1;
                    } else if (o2 == null) {
                        return -1;
                    } else {
                        return ((Comparable)o1).compareTo(o2);
                    }
                }
            });
        }
        Aggregation[] aggregation = new Aggregation[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Object column = columns[i];
            aggregation[i] = new PivotAggregation(column, this.aggregation);
        }

        this.cuboid = cuboid;
        this.groups = groups;
        this.aggregations = aggregation;
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        // Uses the source cuboid rather than the drilled-up one, because column aggregations drill
        // each row back down to the source's level.
        return aggregation.compute(query.getCuboid(), group);
    }

    @Override
    public Dimensions getDimensions() {
        // Unlike the other getters this does not refresh, as it depends only on the source.
        return query.getDimensions().drillUp();
    }

    @Override
    public Aggregation[] getAggregations() {
        if (isDirty()) {
            refresh();
        }

        return aggregations;
    }

    @Override
    public List<Group> getGroups() {
        if (isDirty()) {
            refresh();
        }

        return groups;
    }

    @Override
    public Cuboid getCuboid() {
        if (isDirty()) {
            refresh();
        }

        return cuboid;
    }

    @Override
    public void setDice(Set<Object> valuesSets) {
        dice = valuesSets;

        setDirty(true);

        notifyQueryChanged();
    }

    private final static class PivotAggregation extends AbstractAggregation {

        private final Object value;
        private final Aggregation aggregation;

        private PivotAggregation(Object value, Aggregation aggregation) {
            this.value = value;
            this.aggregation = aggregation;
        }

        @Override
        public final Class getType() {
            return aggregation.getType();
        }

        @Override
        public final Object compute(Cuboid cuboid, Group group) {
            if (group != null) {
                // For a row group and this column's value, the drilled-down group is a
                // source-level group, which the wrapped aggregation then computes on.
                Group subGroup = group.drillDown(value);
                return aggregation.compute(cuboid, subGroup);
            }
            return null;
        }

        @Override
        public final String toString() {
            // The column's value names the column; a null value gives a null name.
            return value != null ? value.toString() : null;
        }
    }
}
