package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.molap.aggregates.aggregation.AggregateSeriesFunction;
import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.series.Series;

import java.util.Set;

/**
 * A view of a cube at one set of dimensions, split into groups; drill, slice, dice and collapse
 * each return another cuboid.
 */
public interface Cuboid {

    /**
     * Sentinel used by identity: the anonymous class keeps Object's equals and hashCode, so no
     * other value equals it. toString only supplies a readable label.
     */
    Object ALL = new Object() {

        @Override
        public final String toString() {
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

    /**
     * Implementations set this when the underlying data changes, as ApexCuboid does from its data
     * frame listener.
     */
    boolean isDirty();

    void setDirty(boolean b);

    /**
     * Returns the distributive statistics
     *
     * @param group The group to start aggregation from
     * @param column The column to aggregate
     * @param rowFilter A row filter
     * @return The distributive statistics of all cells of the group
     */
    DistributiveStatistics getDistributiveStatistics(Group group, Series column, DistributiveStatistics.RowFilter rowFilter);

    UnivariateStatistics getUnivariateStatistics(Group group, Series column);

    <T> T getAggregate(Group group, AggregateSeriesFunction<T> aggregateSeriesFunction);
    
    Set<Object> getDistinct(Group group, Series column);

    /**
     * Returns the rows of the cuboid cell
     *
     * @param group The cell identified by its group
     * @return The rows
     */
    Iterable<Object> getRows(Group group);

    /**
     * Returns a drilled-down cuboid
     *
     * @param dimensions The dimension to drill down to
     * @return The drilled-down cuboid
     */
    Cuboid drillDown(Object... dimensions);

    /**
     * Returns the parent cuboid of the drilled-down cuboid
     *
     * @return The parent cuboid
     */
    Cuboid drillUp();

    /**
     * Remove all values except the sliced one for the current dimension.
     *
     * @param value The value to slice.
     * @return The sliced cuboid
     */
    Cuboid slice(Object value);

    /**
     * Slice on multiple values for the current dimension.
     *
     * @param values The values to dice.
     * @return The diced cuboid
     */
    Cuboid dice(Set<Object> values);

    /**
     * Collapses the values of the current dimension.
     *
     * @return The collapsed cuboid
     */
    Cuboid collapse();



}
