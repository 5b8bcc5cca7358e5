/*
 * Presents the groups of several cuboids as one list over the union of their dimensions. Each
 * group keeps the cuboid it came from, so its values are computed against that cuboid. Dimensions
 * and groups are rebuilt together by refresh when either is read while the dirty flag is set. Each
 * wrapped group pads its path with Cuboid.ALL for dimensions its cuboid lacks, and dicing is not
 * supported.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.ArrayGroup;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read-only query on the union of several cuboids specified in parameter.
 *
 */
public class CuboidsQuery extends AbstractQuery {

    private final Cuboid[] cuboids;

    private final Aggregation[] aggregations;

    private List<Group> groups;

    private Dimensions dimensions;

    public CuboidsQuery(Cuboid[] cuboids, Aggregation... aggregations) {
        assert cuboids != null;
        this.cuboids = cuboids;
        this.aggregations = aggregations;
    }

    private void refresh() {
        setDirty(false);

        // The set drops dimensions shared by several cuboids, but a HashSet gives no fixed order,
        // so the combined dimension order need not follow any one cuboid.
        Set<Object> path = new HashSet<Object>();
        for (Cuboid cuboid : cuboids) {
            Collections.addAll(path, cuboid.getDimensions().path);
        }
        dimensions = Dimensions.create(path.toArray(new Object[path.size()]));

        groups = new ArrayList<Group>();
        for (Cuboid cuboid : cuboids) {
            for (Group group : cuboid.getGroups()) {
                groups.add(new CuboidsGroup(cuboid, dimensions, group));
            }
        }
    }

    @Override
    public Object getValue(Group group, Aggregation aggregation) {
        // Only groups from getGroups can be passed, since each is cast to the wrapper to find its
        // own cuboid and original group.
        return aggregation.compute(((CuboidsGroup) group).getCuboid(), ((CuboidsGroup) group).getGroup());
    }

    @Override
    public Dimensions getDimensions() {
        if (isDirty()) {
            refresh();
        }
        return dimensions;
    }

    @Override
    public Aggregation[] getAggregations() {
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
        // Returns the first cuboid only; an empty array throws ArrayIndexOutOfBoundsException.
        return cuboids[0];
    }

    @Override
    public void setDice(Set<Object> valuesSets) {
        throw new UnsupportedOperationException();
    }

    private final static class CuboidsGroup extends ArrayGroup {

        private final Cuboid cuboid;

        private final Dimensions dimensions;

        private final Group group;

        private CuboidsGroup(Cuboid cuboid, Dimensions dimensions, Group group) {
            super(group.getPath());

            this.cuboid = cuboid;
            this.dimensions = dimensions;
            this.group = group;
        }

        public final Group getGroup() {
            return group;
        }

        // Maps the group's path onto the combined dimensions, using ALL where the cuboid lacks a dimension
        @Override
        public final Object[] getPath() {
            // For example, combined dimensions ordered [region, year] and a cuboid over [year]
            // with group path [2020] give [ALL, 2020].
            Object[] path = new Object[dimensions.path.length];

            for (int i = 0; i < dimensions.path.length; i++) {
                final Object dimension = dimensions.path[i];

                Integer j = cuboid.getDimensions().getIndex(dimension);
                if (j != null) {
                    path[i] = group.getPath(j);
                } else {
                    path[i] = Cuboid.ALL;
                }
            }

            return path;
        }

        @Override
        public final Object getPath(int level) {
            // Builds the full mapped path on each call, so reading every level costs one full
            // mapping per level.
            return getPath()[level];
        }

        public final Cuboid getCuboid() {
            return cuboid;
        }
    }
}
