/*
 * Wraps another query and returns its groups sorted by the given aggregations. Values, dimensions,
 * aggregations, cuboid and dicing are delegated to the source unchanged. The sorted list is cached
 * and rebuilt only when the dirty flag is set, which the source's change notifications do before
 * passing them on. OrderComparator reads the package-private query, aggregations and comparator
 * fields directly.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.utils.UniversalComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class OrderQuery extends AbstractQuery {

    final Query query;
    final Aggregation[] aggregations;
    private List<Group> groups;
    final Comparator comparator = new UniversalComparator();

    private QueryListener queryListener = new QueryListener() {
        @Override
        public final void queryChanged() {
            setDirty(true);

            notifyQueryChanged();
        }
    };

    public OrderQuery(Query query, Aggregation[] aggregations) {
        this.query = query;
        this.aggregations = aggregations;

        query.addWeakQueryListener(queryListener);
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        return query.getValue(group, aggregation);
    }

    @Override
    public Dimensions getDimensions() {
        return query.getDimensions();
    }

    @Override
    public Aggregation[] getAggregations() {
        // Returns the source's aggregations, not the ones used for sorting.
        return query.getAggregations();
    }

    @Override
    public List<Group> getGroups() {
        if (isDirty()) {
            final OrderQuery query = this;

            query.setDirty(false);

            List<Group> groups = new ArrayList<Group>();
            for (Group group : query.query.getGroups()) {
                groups.add(group);
            }
            // The groups are copied first, so sorting never reorders the source query's own list.
            Collections.sort(groups, new OrderComparator(query));
            query.groups = groups;
        }

        return groups;
    }

    @Override
    public Cuboid getCuboid() {
        return query.getCuboid();
    }

    @Override
    public void setDice(Set<Object> valuesSets) {
        // When the source notifies on dice, as CuboidQuery does, its change notice marks this
        // ordering stale.
        query.setDice(valuesSets);
    }
}
