package com.daltevex.molap.aggregates.cube;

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
import com.daltevex.molap.colection.Maps;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import java.util.Map;

public class InMemoryCube implements Cube {
    public final static boolean UNIQUE_CUBOID = false;

    private final DataFrame dataFrame;
    private final ApexCuboid apexCuboid;
    private final Dimensions root;
    private final Dice dice;
    private final Structure structure;
    private final Map<DimensionsDiceStructure, Cuboid> cuboids = Maps.createTHashMap();
    private final Map<Cuboid, Cuboid> childCuboids = Maps.createTHashMap();
    private final DataFrameListener listener = new DataFrameListener() {
                @Override
                public void dataFrameChanged(DataFrameEvent evt) {
                    // Something has changed in the data frame, so we have to mark all cached cuboids as dirty
                    for (Cuboid cuboid : cuboids.values()) {
                        cuboid.setDirty(true);
                    }
                }
            };

    public InMemoryCube(DataFrame dataFrame) {
        this.dataFrame = dataFrame;
        this.root = Dimensions.create();
        this.dice = Dice.create();
        this.structure = Structure.create();
        this.apexCuboid = new ApexCuboid(this, root);

        cuboids.put(new DimensionsDiceStructure(root, dice, structure), apexCuboid);
        dataFrame.addWeakDataFrameListener(listener);
    }

    @Override
    public DataFrame getDataFrame() {
        return dataFrame;
    }

    @Override
    public Cuboid getApexCuboid() {
        return apexCuboid;
    }

    @Override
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
    public Cuboid getCuboid(Dimensions dimensions, Dice dice, Structure structure) {
        // To access a sub cuboid, the dimensions, dice and structure have to match, so
        // the length of the paths has to be equal
        assert dimensions.path.length == dice.path.length && dice.path.length == structure.getPath().length
                : dimensions + ", " + dice + ", " + structure;

        final DimensionsDiceStructure key = new DimensionsDiceStructure(dimensions, dice, structure);

        if (!cuboids.containsKey(key)) {
            Dimensions parentDimensions = dimensions.drillUp();
            Dice parentDice = dice.drillUp();
            Structure parentStructure = structure.drillUp();

            Cuboid parentCuboid = getCuboid(parentDimensions, parentDice, parentStructure);

            Cuboid cuboid = new DrilledCuboid(this, parentCuboid, dimensions, dice, structure);
            cuboids.put(key, cuboid);
            childCuboids.put(parentCuboid, cuboid);

            return cuboid;
        }

        return cuboids.get(key);
    }

    @Override
    public Cuboid getChildCuboid(Cuboid parentCuboid) {
        return childCuboids.get(parentCuboid);
    }

    /**
     * Creates a new query.
     *
     * @param args Aggregations that should be calculated.
     * @return Query object.
     */
    @Override
    public Query query(final Aggregation... args) {
        return new CuboidQuery(getApexCuboid(), args);
    }

    @Override
    public SumAggregation getSum(String column) {
        return new SumAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public SumAggregation getSum(String column, DistributiveStatistics.RowFilter rowFilter) {
        return new SumAggregation(getDataFrame().getColumn(column), rowFilter);
    }

    @Override
    public CountAggregation getCount(final String column) {
        return new CountAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MinAggregation getMin(final String column) {
        return new MinAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MaxAggregation getMax(final String column) {
        return new MaxAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MeanAggregation getMean(final String column) {
        return new MeanAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public VarianceAggregation getVariance(final String column) {
        return new VarianceAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public VarianceAggregation getVariance(String column, String population) {
        return new VarianceAggregation(getDataFrame().getColumn(column), getDataFrame().getColumn(population));
    }

    @Override
    public StdDevAggregation getStdDev(final String column) {
        return new StdDevAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public CountDistinctAggregation getCountDistinct(final String column) {
        return new CountDistinctAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public CountDistinctWithNullAggregation getCountDistinctWithNull(final String column) {
        return new CountDistinctWithNullAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InMemoryCube{");
        sb.append("cuboids=").append(cuboids.keySet());
        sb.append('}');
        return sb.toString();
    }

    // #### A helper class needed to access the cuboids from the cache

    private final static class DimensionsDiceStructure {
        private final Dimensions dimensions;
        private final Dice dice;
        private final Structure structure;

        private DimensionsDiceStructure(Dimensions dimensions, Dice dice, Structure structure) {
            this.dimensions = dimensions;
            this.dice = dice;
            this.structure = structure;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final DimensionsDiceStructure key = (DimensionsDiceStructure) o;

            if (!dice.equals(key.dice)) {
                return false;
            }

            if (!dimensions.equals(key.dimensions)) {
                return false;
            }

            if (!structure.equals(key.structure)) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode() {
            int result = dimensions.hashCode();
            result = 31 * result + dice.hashCode();
            result = 31 * result + structure.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder("DimensionsDiceStructure{");
            sb.append("dimensions=").append(dimensions);
            sb.append(", dice=").append(dice);
            sb.append(", structure=").append(structure);
            sb.append('}');
            return sb.toString();
        }
    }
}
