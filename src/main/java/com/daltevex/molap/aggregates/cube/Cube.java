/*
 * Declares the entry points of an aggregation cube over a DataFrame. It exposes the root
 * dimensions, group, dice and structure, and the apex cuboid. Cuboids are looked up from a
 * dimensions, dice and structure triple, or as the child of a given parent. Factory methods create
 * aggregations on named columns, and query collects any number of them into a Query.
 */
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
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.dataframe.DataFrame;

public interface Cube {
    public DataFrame getDataFrame();

    public Cuboid getApexCuboid();

    public Group getRootGroup();

    public Dimensions getRoot();

    public Dice getDice();

    public Structure getStructure();

    /**
     * Looks up a cuboid from all three of its coordinates together.
     */
    public Cuboid getCuboid(Dimensions dimensions, Dice dice, Structure structure);

    public Cuboid getChildCuboid(Cuboid parent);

    /**
     * Takes any number of aggregations, such as those returned by the factory methods below.
     */
    public Query query(Aggregation... aggregates);

    public SumAggregation getSum(String column);
    /**
     * Same as getSum(String), but also passes a DistributiveStatistics.RowFilter along with the
     * column.
     */
    public SumAggregation getSum(String column, DistributiveStatistics.RowFilter rowFilter);
    public CountAggregation getCount(String column);
    public MinAggregation getMin(String column);
    public MaxAggregation getMax(String column);
    public MeanAggregation getMean(String column);
    public VarianceAggregation getVariance(String column);
    /**
     * The second string names a separate column that is passed as the weight.
     */
    public VarianceAggregation getVariance(String column, String weight);
    public StdDevAggregation getStdDev(String column);
    public CountDistinctAggregation getCountDistinct(String column);
    public CountDistinctWithNullAggregation getCountDistinctWithNull(String column);
}
