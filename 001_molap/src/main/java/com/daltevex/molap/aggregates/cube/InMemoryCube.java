package com.daltevex.molap.aggregates.cube;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CountAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctAggregation;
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

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory implementation of a cube that provides a series of cuboids.
 */
public class InMemoryCube implements Cube {

    public static final boolean UNIQUE_CUBOID = false;

    private final DataFrame dataFrame;
    private final Cuboid apex;
    private final Dimensions root;
    private final Dice dice;
    private final Structure structure;

    private final Map<DimensionsDiceStructure, Cuboid> cuboids = new HashMap<DimensionsDiceStructure, Cuboid>();
    private final Map<Cuboid, Cuboid> child = new HashMap<Cuboid, Cuboid>();

    public InMemoryCube(DataFrame dataFrame) {
        this.dataFrame = dataFrame;
        this.root = Dimensions.create();
        this.dice = Dice.create();
        this.structure = Structure.create();

        this.apex = new ApexCuboid(this, root);
        cuboids.put(new DimensionsDiceStructure(root, dice, structure), apex);
    }

    @Override
    public DataFrame getDataFrame() {
        return dataFrame;
    }

    @Override
    public Cuboid getApexCuboid() {
        return apex;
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
        assert dimensions.path.length == dice.path.length && dice.path.length == structure.getPath().length : dimensions + ", " + dice + ", " + structure;

        if (UNIQUE_CUBOID) {
            return apex;
        } else {
            DimensionsDiceStructure key = new DimensionsDiceStructure(dimensions, dice, structure);
            if (!cuboids.containsKey(key)) {
                // Create missing cuboid
                final Dimensions drillUp = dimensions.drillUp();
                final Dice diceUp = dice.drillUp();
                final Structure structureUp = structure.drillUp();
                final Cuboid parentCuboid = getCuboid(drillUp, diceUp, structureUp);
                final Cuboid cuboid = new DrilledCuboid(this, parentCuboid, dimensions, dice, structure);
                cuboids.put(key, cuboid);
                child.put(parentCuboid, cuboid);
                return cuboid;
            } else {
                return cuboids.get(key);
            }
        }
    }

    @Override
    public Cuboid getChildCuboid(Cuboid cuboid) {
        return child.get(cuboid);
    }

    @Override
    public Query query(Aggregation... aggregations) {
        return new CuboidQuery(getApexCuboid(), aggregations);
    }

    @Override
    public SumAggregation getSum(String name) {
        return new SumAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public CountAggregation getCount(String name) {
        return new CountAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public MinAggregation getMin(String name) {
        return new MinAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public MaxAggregation getMax(String name) {
        return new MaxAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public MeanAggregation getMean(String name) {
        return new MeanAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public VarianceAggregation getVariance(String name) {
        return new VarianceAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public VarianceAggregation getVariance(String name, String population) {
        return new VarianceAggregation(getDataFrame().getColumn(name), getDataFrame().getColumn(population));
    }

    @Override
    public StdDevAggregation getStdDev(String name) {
        return new StdDevAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public CountDistinctAggregation getCountDistinct(String name) {
        return new CountDistinctAggregation(getDataFrame().getColumn(name));
    }

    @Override
    public String toString() {
        return "InMemoryCube{" +
                "cuboids=" + cuboids.keySet() +
                '}';
    }

    private static class DimensionsDiceStructure {
        private final Dimensions dimensions;
        private final Dice dice;
        private final Structure structure;

        private DimensionsDiceStructure(Dimensions dimensions, Dice dice, Structure structure) {
            this.dimensions = dimensions;
            this.dice = dice;
            this.structure = structure;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DimensionsDiceStructure that = (DimensionsDiceStructure) o;

            if (!dice.equals(that.dice)) return false;
            if (!dimensions.equals(that.dimensions)) return false;
            return structure.equals(that.structure);

        }

        @Override
        public int hashCode() {
            int result = dimensions.hashCode();
            result = 31 * result + dice.hashCode();
            result = 31 * result + structure.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "DimensionsDiceStructure{" +
                    "dimensions=" + dimensions +
                    ", dice=" + dice +
                    ", structure=" + structure +
                    '}';
        }
    }

    public static void main(String[] args) {
        printUsage(ApplicationModelFactory.MOLAP_V1);
    }

    static public void printUsage(ApplicationModel applicationModel) {
        String lSep = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(lSep);
        msg.append("------------------------------------------------------------------------ ").append(lSep);
        msg.append(applicationModel.getName()).append(" v. ").append(applicationModel.getVersion()).append(lSep);
        msg.append("Copyright (c) ").append(applicationModel.getCopyright()).append(" Example Vendor AG. All rights reserved.").append(lSep);
        msg.append("------------------------------------------------------------------------ ").append(lSep).append(lSep);
        System.out.println(msg.toString());

        System.exit(0);
    }
}
