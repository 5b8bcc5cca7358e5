/*
 * Orders the groups of an OrderQuery by their aggregation values while keeping children under
 * their parents. Two groups are first compared, recursively, by their drilled-up groups at the
 * drilled-up query. Only ties fall through to the values, compared with the query's comparator,
 * and then to the path length.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;

import java.util.Comparator;

final class OrderComparator implements Comparator {
    private OrderQuery orderQuery;

    OrderComparator(OrderQuery query) {
        this.orderQuery = query;
    }

    // Parent levels are compared first, then the aggregation values, then the path length
    private int compareGroups(Query query, Group group0, Group group1) {
        int maxLevel = Math.min(group0.getPathLength(), group1.getPathLength());
        // Recursion stops once either path has one level, so top-level groups are compared by
        // their values alone.
        if (maxLevel > 1 && group0.drillUp() != group1.drillUp()) {
            int i = compareGroups(query.drillUp(), group0.drillUp(), group1.drillUp());
            if (i != 0) {
                return i;
            }
        }

        for (Aggregation aggregation : orderQuery.aggregations) {
            Object value0 = query.getValue(group0, aggregation);
            Object value1 = query.getValue(group1, aggregation);
            int k = orderQuery.comparator.compare(value0, value1);
            if (k != 0) {
                return k;
            }
        }

        // Equal values put the shorter path first, so a parent precedes its children.
        int i0 = group0.getPathLength();
        int i1 = group1.getPathLength();
        if (i0 < i1) {
            return -1;
        } else if (i0 == i1) {
            return 0;
        } else {
            return 1;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final int compare(Object o1, Object o2) {
        Group g1 = (Group) o1;
        Group g2 = (Group) o2;
        return compareGroups(orderQuery.query, g1, g2);
    }
}
