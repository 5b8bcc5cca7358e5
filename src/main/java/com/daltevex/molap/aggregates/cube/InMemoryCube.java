/*
 * Caches the cuboids of one data frame under a (dimensions, dice, structure) key, with the apex
 * cuboid registered for the empty root at construction. getCuboid creates a missing cuboid by
 * first fetching or creating its parent one level up, so every level between the apex and the
 * requested one ends up cached. It also records undiced children so getChildCuboid can find them.
 * A data frame listener marks every cached cuboid dirty on any change rather than dropping it. The
 * remaining methods build queries starting at the apex and aggregations bound to named data frame
 * columns.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CountAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctWithNullAggregation;
import com.daltevex.molap.aggregates.aggregation.MaxAggregation;
import com.daltevex.molap.aggregates.aggregation.MeanAggregation;
import com.daltevex.molap.aggregates.aggregation.MinAggregation;
import com.daltevex.molap.aggregates.aggregation.StdDevAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.aggregation.VarianceAggregation;
import com.daltevex.molap.aggregates.cuboid.ApexCuboid;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.aggregates.cuboid.DrilledCuboid;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * OLAP cube in memory. A cube has a dataframe object (the fact table) and a hash map of cuboid objects,
 * one of which is the root of the hierarchy.
 *
 * In-memory implementation of a cube that provides a series of cuboids.
 */
public class InMemoryCube implements Cube {
    public static final boolean UNIQUE_CUBOID = false;

    private final DataFrame dataFrame;

    private final ApexCuboid apexCuboid;

    private final Dimensions root;

    private final Dice dice;

    private final Structure structure;

    /**
     * Holds every cuboid ever requested, including the apex; nothing here removes entries, so the
     * map grows with each distinct key.
     */
    private final Map<CuboidKey, Cuboid> cuboids = new THashMap<CuboidKey, Cuboid>();

    /**
     * Maps a parent to an undiced child; put overwrites, so when a parent has several undiced
     * children only the most recently created one is kept.
     */
    private final Map<Cuboid, Cuboid> childCuboids = new THashMap<Cuboid, Cuboid>();

    /**
     * Held in a field so the cube keeps a strong reference to the listener object it registers
     * with the data frame. Marking cuboids dirty instead of clearing the map keeps the same
     * instances, so parent links and childCuboids entries stay valid.
     */
    private final DataFrameListener dataFrameListener = new DataFrameListener() {
        @Override
        public final void dataFrameChanged(DataFrameEvent dataFrameEvent) {
            // Something has changed in the data frame, so we have to mark all cached cuboids as dirty
            for (Cuboid cuboid : cuboids.values()) {
                cuboid.setDirty(true); // Mark dirty
            }
        }
    };

    public InMemoryCube(DataFrame df) {
        this.dataFrame = df;
        root = Dimensions.create();
        dice = Dice.create();
        structure = Structure.create();
        apexCuboid = new ApexCuboid(this, root);
        // This entry is where the recursive parent lookup in getCuboid stops once the paths have
        // been drilled up to length zero.
        cuboids.put(new CuboidKey(root, dice, structure), apexCuboid);

        df.addWeakDataFrameListener(dataFrameListener);
    }

    public DataFrame getDataFrame() {
        return dataFrame;
    }

    @Override
    public Cuboid getApexCuboid() {
        return apexCuboid;
    }

    public Group getRootGroup() {
        return apexCuboid.getGroup();
    }

    @Override
    public Dimensions getRoot() {
        return root;
    }

    @Override
    public Dice getDice() {
        return dice;
    }

    @Override
    public Structure getStructure() {
        return structure;
    }

    @Override
    public Cuboid getCuboid(Dimensions dims, Dice dice, Structure struct) {
        // To access a sub cuboid, the dimensions, dice and structure have to match, so
        // the length of the paths has to be equal
        assert dims.path.length == dice.path.length && dice.path.length == struct.getPath().length : dims + ", " + dice + ", " + struct;

        // Example: a request for dimensions (A, B) with nothing cached recurses to (A) and then to
        // the empty key, which returns the apex. (A) is built with the apex as parent and cached,
        // then (A, B) is built with (A) as parent, so a later request returns the cached instance.
        final CuboidKey key = new CuboidKey(dims, dice, struct);
        if (!cuboids.containsKey(key)) {
            // Create missing cuboid
            final Cuboid parent = getCuboid(dims.drillUp(), dice.drillUp(), struct.drillUp());
            final DrilledCuboid cuboid = new DrilledCuboid(this, parent, dims, dice, struct);
            cuboids.put(key, cuboid);
            // a diced child holds only some of the parent's rows, so the parent is not totalled from it
            if (dice.getLast() == null) {
                childCuboids.put(parent, cuboid);
            }
            return cuboid;
        }
        else {
            return cuboids.get(key);
        }
    }

    @Override
    public Cuboid getChildCuboid(Cuboid cuboid) {
        // Returns null when no undiced child has been registered for the cuboid, for example a
        // cuboid never drilled below.
        return childCuboids.get(cuboid);
    }

    /**
     * Initialize a query on the current cube
     *
     * Creates a new query.
     *
     * @param aggregations the aggregations to compute
     * @return the query starting at the apex cuboid
     */
    public Query query(Aggregation... aggregations) {
        // Each call builds a new query on the apex cuboid with the aggregations passed as given.
        return new CuboidQuery(getApexCuboid(), aggregations);
    }

    /**
     * Each factory method looks the column up by name in the data frame on every call and returns
     * a new aggregation, so nothing is cached or shared between calls.
     */
    public SumAggregation getSum(final String columnName) {
        return new SumAggregation(getDataFrame().getColumn(columnName));
    }

    /**
     * Same as the getSum above, with the row filter passed on to the aggregation.
     */
    public SumAggregation getSum(final String columnName, DistributiveStatistics.RowFilter rowFilter) {
        return new SumAggregation(getDataFrame().getColumn(columnName), rowFilter);
    }

    public CountAggregation getCount(final String columnName) {
        return new CountAggregation(getDataFrame().getColumn(columnName));
    }

    public MinAggregation getMin(final String columnName) {
        return new MinAggregation(getDataFrame().getColumn(columnName));
    }

    public MaxAggregation getMax(final String columnName) {
        return new MaxAggregation(getDataFrame().getColumn(columnName));
    }

    public MeanAggregation getMean(final String columnName) {
        return new MeanAggregation(getDataFrame().getColumn(columnName));
    }

    public VarianceAggregation getVariance(final String valuesColumn) {
        return new VarianceAggregation(getDataFrame().getColumn(valuesColumn));
    }

    public VarianceAggregation getVariance(final String valuesColumn, String populationColumn) {
        return new VarianceAggregation(getDataFrame().getColumn(valuesColumn), getDataFrame().getColumn(populationColumn));
    }

    public StdDevAggregation getStdDev(final String columnName) {
        return new StdDevAggregation(getDataFrame().getColumn(columnName));
    }

    public CountDistinctAggregation getCountDistinct(final String columnName) {
        return new CountDistinctAggregation(getDataFrame().getColumn(columnName));
    }

    public CountDistinctWithNullAggregation getCountDistinctWithNull(final String columnName) {
        return new CountDistinctWithNullAggregation(getDataFrame().getColumn(columnName));
    }

    @Override
    public String toString() {
        // Lists only the cache keys, not the cuboids themselves.
        return "InMemoryCube{" +
                "cuboids=" + cuboids.keySet() +
                '}';
    }

    public static void main(String[] args) {
        // Prints the usage banner for a fixed application model constant; command-line arguments
        // are ignored.
        printUsage(ApplicationModelFactory.MOLAP_V1);
    }

    public static void printUsage(ApplicationModel applicationModel) {
        // CRLF separators are used inside the banner, but println appends the platform line
        // separator after it.
        final String newline = "\r\n";

        StringBuffer buf = new StringBuffer();

        buf.append(newline);
        buf.append("------------------------------------------------------------------------ ").append(newline);
        buf.append(applicationModel.getName()).append(" v. ").append(applicationModel.getVersion()).append(newline);
        buf.append("Copyright (c) ").append(applicationModel.getCopyright()).append(" Sample Vendor Ltd. All rights reserved.").append(newline);
        buf.append("------------------------------------------------------------------------ ").append(newline).append(newline);

        System.out.println(buf.toString());
    }

    // #### A helper class needed to access the cuboids from the cache

    /**
     * Hold the tuple (dimensions, dice, structure)
     */
    static final class CuboidKey {
        /**
         * All three parts must be non-null, since equals and hashCode call methods on them
         * directly.
         */
        private final Dimensions dimensions;
        private final Dice dice;
        private final Structure structure;

        private CuboidKey(Dimensions dimensions, Dice dice, Structure structure) {
            this.dimensions = dimensions;
            this.dice = dice;
            this.structure = structure;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final CuboidKey that = (CuboidKey) o;

            // A match needs all three parts equal, and Dimensions compares paths in order, so keys
            // whose columns are reordered differ.
            if (!dice.equals(that.dice)) return false;
            if (!dimensions.equals(that.dimensions)) return false;
            if (!structure.equals(that.structure)) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Combined as (31 * dimensions + dice) * 31 + structure; for example, parts hashing 1,
            // 2 and 3 give (31 + 2) * 31 + 3 = 1026.
            int result = dimensions.hashCode();
            result = 31 * result + dice.hashCode();
            result = 31 * result + structure.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            return "DimensionsDiceStructure{" +
                    "dimensions=" + dimensions +
                    ", dice=" + dice +
                    ", structure=" + structure +
                    '}';
        }
    }
}
