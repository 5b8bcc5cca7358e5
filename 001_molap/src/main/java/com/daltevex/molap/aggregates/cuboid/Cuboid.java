package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.series.Series;

import java.util.Set;

public interface Cuboid {

    public static final Object ALL = new Object() {
        @Override
        public String toString() {
            return "(all)";
        }
    };

    Cube getCube();

    Dimensions getDimensions();

    Iterable<Group> getGroups();

    Iterable<Group> getGroupsStartingWith(Group group);

    int getGroupsStartingWithCount(Group group);

    int getGroupsCount();

    Set<Object> getValues();

    DistributiveStatistics getDistributiveStatistics(Group group, Series column);

    Set<Object> getDistinct(Group group, Series column);

    Iterable<Object> getRows(Group group);

    Cuboid drillDown(Object... columns);

    Cuboid drillUp();

    Cuboid slice(Object value);

    Cuboid dice(Set<Object> valuesSets);

    Cuboid collapse();
}
