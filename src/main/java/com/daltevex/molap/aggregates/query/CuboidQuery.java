/*
 * Serves groups, dimensions and aggregation values from a single cuboid. The cuboid is either
 * supplied directly or derived lazily by applying a CuboidOperation to another query's cuboid. The
 * derived cuboid is cached and cleared when the source query reports a change, while the group
 * list is rebuilt only when the dirty flag is set. A source query change or a data frame change
 * marks this query dirty and notifies its own listeners, so chained queries refresh on their next
 * read. Each operation class wraps one Cuboid method: dice, slice, collapse, drill up or drill
 * down.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Read-only query on one cuboid, given either directly or obtained by applying an operation on another query.
 *
 * @see com.daltevex.molap.aggregates.cuboid.Cuboid
 *
 */
public class CuboidQuery extends AbstractQuery {

    private Cuboid cuboid;

    private Query query;

    private CuboidOperation operation;

    private final Aggregation[] aggregations;

    private List<Group> groups;

    /**
     * Clears the cached cuboid so the next getCuboid call applies the operation to the source's
     * new cuboid, then marks the groups stale and passes the change on.
     */
    private QueryListener queryListener = new QueryListener() {
        @Override
        public final void queryChanged() {
            cuboid = null;

            setDirty(true);

            notifyQueryChanged();
        }
    };

    /**
     * Registered only by the direct-cuboid constructor; it keeps the cached cuboid and only marks
     * the group list stale before passing the change on.
     */
    private DataFrameListener dataFrameListener = new DataFrameListener() {

        @Override
        public final void dataFrameChanged(DataFrameEvent e) {
            setDirty(true);

            notifyQueryChanged();
        }
    };

    public CuboidQuery(Cuboid cuboid, Aggregation... aggregations) {
        assert cuboid != null;
        this.cuboid = cuboid;
        this.aggregations = aggregations;

        this.cuboid.getCube().getDataFrame().addWeakDataFrameListener(dataFrameListener);
    }

    /**
     * The cuboid stays null here, so it is derived from the source on the first getCuboid call.
     */
    public CuboidQuery(Query query, CuboidOperation operation, Aggregation... aggregations) {
        assert query != null;
        this.query = query;
        this.operation = operation;
        this.aggregations = aggregations;

        this.query.addWeakQueryListener(queryListener);
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        return aggregation.compute(getCuboid(), group);
    }

    @Override
    public Dimensions getDimensions() {
        return getCuboid().getDimensions();
    }

    @Override
    public Aggregation[] getAggregations() {
        return aggregations;
    }

    @Override
    public List<Group> getGroups() {
        if (isDirty()) {
            final CuboidQuery query = this;

            query.setDirty(false);

            List<Group> groups = new ArrayList<Group>();
            for (Group group : query.getCuboid().getGroups()) {
                groups.add(group);
            }
            query.groups = groups;
        }

        return groups;
    }

    @Override
    public Cuboid getCuboid() {
        if (cuboid == null) {
            // Only reached when built from a query, since the direct constructor sets the cuboid;
            // the result is kept until the source query changes or a new dice is set.
            cuboid = operation.get(query.getCuboid());
        }

        return cuboid;
    }

    @Override
    public void setDice(Set<Object> valuesSets) {
        // the dice applies to the cuboid this query shows: a given cuboid, or the one its operation gives, is kept as the source
        if (query == null || !(operation instanceof DiceOperation)) {
            // When wrapping, the new inner query carries this query's current state, so a slice or
            // drill followed by setDice dices the sliced or drilled cuboid; when the operation is
            // already a dice, the same source is kept and the old dice is replaced rather than
            // stacked.
            query = query == null ? new CuboidQuery(cuboid, aggregations) : new CuboidQuery(query, operation, aggregations);
            query.addWeakQueryListener(queryListener);
        }
        operation = new DiceOperation(valuesSets);

        cuboid = null;

        setDirty(true);

        notifyQueryChanged();
    }

    interface CuboidOperation {
        Cuboid get(Cuboid source);
    }

    public static class DiceOperation implements CuboidOperation {
        private final Set<Object> values;

        public DiceOperation(Set<Object> dice) {
            this.values = dice;
        }

        @Override
        public Cuboid get(Cuboid source) {
            return source.dice(values);
        }
    }

    public static class CollapseOperation implements CuboidOperation {
        @Override
        public Cuboid get(Cuboid source) {
            return source.collapse();
        }
    }

    public static class SliceOperation implements CuboidOperation {
        private final Object value;

        public SliceOperation(Object slice) {
            this.value = slice;
        }

        @Override
        public Cuboid get(Cuboid source) {
            return source.slice(value);
        }
    }

    public static class DrillUpOperation implements CuboidOperation {
        @Override
        public Cuboid get(Cuboid source) {
            return source.drillUp();
        }
    }

    public static class DrillDownOperation implements CuboidOperation {
        private final Object[] columns;

        public DrillDownOperation(Object... dimensions) {
            this.columns = dimensions;
        }

        @Override
        public Cuboid get(Cuboid source) {
            for (Object dimension : columns) {
            }
            assert source != null && columns != null : source + ", " + columns;

            return source.drillDown(columns);
        }
    }
}
