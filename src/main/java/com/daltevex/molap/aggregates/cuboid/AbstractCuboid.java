/*
 * Provides the lazily filled caches behind a cuboid's statistics, aggregate and distinct-value
 * queries. Each query method first rebuilds if the dirty flag is set. It then looks its key up in
 * a per-kind map and computes the value only on a miss. Where the cube reports a child cuboid,
 * distributive statistics and distinct values are rolled up from the child's finer groups.
 * Otherwise they, like univariate statistics and aggregates, come from the rows that the
 * subclass's getRows gives for the group. DrilledCuboid overrides build to prepare its own
 * structures and ends by calling this build, which replaces every cache and clears the flag.
 */
package com.daltevex.molap.aggregates.cuboid;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.molap.aggregates.aggregation.AggregateSeriesFunction;
import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.series.Series;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCuboid implements Cuboid {

    protected final Cube cube;

    /**
     * Starts true so the first query builds the caches, which are null until then; the listener in
     * ApexCuboid sets it again to force a rebuild on the next query.
     */
    private boolean dirty = true;

    /**
     * The computed result, null when getRows gives no rows for the group, is put under a key of
     * group, column and row filter.
     */
    private Map<CuboidKey, DistributiveStatistics> distributiveStatisticsCache;
    private Map<CuboidKey, UnivariateStatistics> univariateStatisticsCache;
    /**
     * Values are of whatever type each function returns; getAggregate casts them back to the
     * caller's type.
     */
    private Map<AggregateKey, Object> aggregateCache;
    private Map<CuboidKey, Set<Object>> distinctCache;

    protected AbstractCuboid(Cube cube) {
        this.cube = cube;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean b) {
        dirty = b;
    }

    /**
     * Replaces all four maps with fresh ones, so no result computed before the cuboid was marked
     * dirty is served afterwards.
     */
    protected void build() {
        distributiveStatisticsCache = PluggableCollectionFactory.getInstance().concurrentHashMap();
        univariateStatisticsCache = PluggableCollectionFactory.getInstance().concurrentHashMap();
        aggregateCache = PluggableCollectionFactory.getInstance().concurrentHashMap();
        distinctCache = PluggableCollectionFactory.getInstance().concurrentHashMap();

        // clean only once the caches stand
        setDirty(false);
    }

    @Override
    public DistributiveStatistics getDistributiveStatistics(Group group, Series column, DistributiveStatistics.RowFilter rowFilter) {
        assert group != null;
        assert column != null;

        // Rebuild before touching the maps: they are null before the first build and hold outdated
        // results after the cuboid was marked dirty.
        if (isDirty()) {
            build();
        }

        // Assertions may be disabled, so a null group is still handled here, by returning null
        // without caching.
        if (group != null) {
            final CuboidKey key = new CuboidKey(group, column, rowFilter);
            if (!distributiveStatisticsCache.containsKey(key)) {
                final DistributiveStatistics statistics;
                final Cuboid child;
                // With a finer child cuboid, the statistics are merged from the child's cells
                // instead of rescanning rows. Example: for group (EU) whose child groups are
                // (EU,FR) and (EU,DE), the result adds up those two cells' statistics, each of
                // which may itself be merged from a further child.
                if (null != (child = cube.getChildCuboid(this)))  {
                    statistics = new DistributiveStatistics();
                    for (final Group g : child.getGroupsStartingWith(group)) {
                        assert g.startsWith(group);
                        statistics.add(child.getDistributiveStatistics(g, column, rowFilter));                        
                    }
                }
                else {
                    /*@Nullable*/final Iterable<Object> rows;
                    // Without a child, the statistics are computed directly over the group's rows;
                    // a null row set leaves the result null.
                    if (null != (rows = getRows(group))) {
                        statistics = new DistributiveStatistics(column, rows, rowFilter);
                    }
                    else {
                        statistics = null;
                    }
                }
                // The fresh result is stored and returned; a later call with an equal group,
                // column and row filter gets the cached value instead of recomputing.
                distributiveStatisticsCache.put(key, statistics);
                return statistics;
            }
            else {
                return distributiveStatisticsCache.get(key);
            }
        }
        else {
            return null;
        }
    }

    @Override
    public UnivariateStatistics getUnivariateStatistics(Group group, Series column) {
        assert group != null;
        assert column != null;

        if (isDirty()) {
            build();
        }

        if (group != null) {
            // Univariate statistics take no row filter, so the filter slot of the key is null;
            // unlike distributive statistics they are never merged from a child and always come
            // from getRows.
            final CuboidKey key = new CuboidKey(group, column, null);
            if (!univariateStatisticsCache.containsKey(key)) {
                /*@Nullable*/final Iterable<Object> rows;
                final UnivariateStatistics statistics;
                if (null != (rows = getRows(group))) {
                    statistics = new UnivariateStatistics(rows, column);
                }
                else {
                    statistics = null;
                }

                univariateStatisticsCache.put(key, statistics);
                return statistics;
            }
            else {
                return univariateStatisticsCache.get(key);
            }
        }
        else {
            return null;
        }
    }

    @Override
    public <T> T  getAggregate(Group group, AggregateSeriesFunction<T> aggregateSeriesFunction) {
        assert group != null;
        assert aggregateSeriesFunction != null;

        if (isDirty()) {
            build();
        }

        if (group != null) {
            final AggregateKey key = new AggregateKey(group, aggregateSeriesFunction);
            if (!aggregateCache.containsKey(key)) {
                /*@Nullable*/final Iterable<Object> rows;
                final T result;
                if (null != (rows = getRows(group))) {
                    // The function receives this cuboid as well as the rows, so it can query other
                    // values of the same cuboid.
                    result = aggregateSeriesFunction.aggregate(this, rows);
                }
                else {
                    result = null;
                }

                aggregateCache.put(key, result);
                return result;
            }
            else {
                // The key includes the function, so the stored value is the one an equal function
                // produced for this group.
                return (T) aggregateCache.get(key);
            }
        }
        else {
            return null;
        }
    }

    @Override
    public Set<Object> getDistinct(Group group, Series column) {
        if (isDirty()) {
            build();
        }

        if (group != null) {
            // Uses the same key type as the statistics cache, with no filter, but lives in its own
            // map, so the entries never meet.
            final CuboidKey key = new CuboidKey(group, column, null);
            if (!distinctCache.containsKey(key)) {
                final Cuboid child;
                final Set<Object> distinct;
                // Distinct values roll up like distributive statistics, as the union of the
                // child's sets for every child group under this group. Example: child sets {1,2}
                // and {2,3} give {1,2,3}.
                if (null != (child = cube.getChildCuboid(this))) {
                    distinct = new HashSet<Object>();
                    for (Group g : child.getGroupsStartingWith(group)) {
                        assert g.startsWith(group);
                        distinct.addAll(child.getDistinct(g, column));
                    }
                }
                else {
                    /*@Nullable*/final Iterable<Object> rows;
                    if (null != (rows = getRows(group))) {
                        distinct = new HashSet<Object>();
                        // Collects the column's value for each row; duplicates collapse in the
                        // set, and a null value is kept as one entry.
                        for (Object row : rows) {
                            distinct.add(column.get(row));
                        }
                    }
                    else {

                        distinct = null;
                    }
                }
                distinctCache.put(key, distinct);
                return distinct;
            }
            else {
                return distinctCache.get(key);
            }
        }
        else {
            return null;
        }

    }

    /**
     * Cache key that is equal when group, column and row filter are equal; a null filter matches
     * only another null filter.
     */
    private static final class CuboidKey {

        private final Group group;

        private final Series series;

        private final DistributiveStatistics.RowFilter rowFilter;

        private CuboidKey(Group group, Series series, DistributiveStatistics.RowFilter rowFilter) {
            assert group != null;
            assert series != null;
            this.group = group;
            this.series = series;
            this.rowFilter = rowFilter;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final CuboidKey that = (CuboidKey) o;

            if (!group.equals(that.group)) return false;
            if (!series.equals(that.series)) return false;
            if (rowFilter != null ? !rowFilter.equals(that.rowFilter) : that.rowFilter != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Combines the same fields that equals compares, with a null filter hashing as 0, so
            // equal keys hash alike.
            int result = group.hashCode();
            result = 31 * result + series.hashCode();
            result = 31 * result + (rowFilter != null ? rowFilter.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "GroupColumn{" +
                    "group=" + group +
                    "group=" + group.hashCode() +
                    ", column=" + series +
                    ", column=" + series.hashCode() +
                    '}';
        }


    }

    /**
     * Key for getAggregate, equal when group and function are equal by equals; two function
     * instances that keep Object's identity equality get separate entries.
     */
    private static final class AggregateKey {
        private final Group group;
        
        private final AggregateSeriesFunction aggregateSeriesFunction;

        private AggregateKey(Group group, AggregateSeriesFunction aggregateSeriesFunction) {
            assert group != null;
            assert aggregateSeriesFunction != null;
            this.group = group;
            this.aggregateSeriesFunction = aggregateSeriesFunction;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final AggregateKey that = (AggregateKey) o;

            if (!group.equals(that.group)) return false;
            if (aggregateSeriesFunction != null ? !aggregateSeriesFunction.equals(that.aggregateSeriesFunction) : that.aggregateSeriesFunction != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = group.hashCode();
            result = 31 * result + (aggregateSeriesFunction != null ? aggregateSeriesFunction.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "GroupColumn{" +
                    "group=" + group +
                    "group=" + group.hashCode() +
                    ", aggregateSeriesFunction=" + aggregateSeriesFunction +
                    ", aggregateSeriesFunction=" + aggregateSeriesFunction.hashCode() +
                    '}';
        }


    }
}
