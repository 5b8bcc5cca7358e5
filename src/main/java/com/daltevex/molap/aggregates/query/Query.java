package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.adapter.AggregatesTableModel;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Dimensions;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

/**
 * Read-only query on a cube.
 *
 * A query is composed of a list of aggregates values for each group of a grouping.
 *
 *
 * For ex:
 *
 * <pre>
 * Year/Product.Category | Count(*) | Sum(Measure)
 * ----------------------------------------------
 *         2000          |    29    |    100
 *         2001          |    15    |    200
 *         2002          |    37    |    300
 * </pre>
 *
 * or
 *
 * <pre>
 * Year/Product.Category | Count(*) | Sum(Measure)
 * ----------------------------------------------
 * 2000/A                   17         40
 * 2000/B                   12         60
 * 2001/A                   8          80
 * 2001/B                   7          120
 * 2002/A                   15         80
 * 2002/B                   22         220
 * </pre>
 *
 */
public interface Query {
    /**
     * Access the values of the query. Paths may contain an index value or a wildcard {@link com.daltevex.molap.aggregates.cuboid.Cuboid#ALL}.
     *
     * In the case of a wildcard, all aggregations apply only to the rows that match the function of the searching grouping.
     */
    Object getValue(Group group, Aggregation aggregation);

    Dimensions getDimensions();

    Aggregation[] getAggregations();

    /**
     * The shown implementations rebuild this list lazily after the query is marked dirty.
     */
    List<Group> getGroups();

    Query drillDown(Object... columns);

    Query drillUp();

    Query slice(Object value);

    Query dice(Set<Object> valuesSets);

    /**
     * PivotQuery keeps given columns in their order. Without columns it sorts the cuboid's values,
     * with nulls last.
     */
    Query pivot(Aggregation aggregation, Object[] columns);

    Query pivot(Aggregation aggregation);

    Query collapse();

    Query order(Aggregation... aggregations);

    Query on(Cuboid... cuboids);

    /**
     * CuboidsQuery answers with its first cuboid, and PivotQuery with its drilled-up, diced
     * cuboid.
     */
    Cuboid getCuboid();

    /**
     * CuboidsQuery does not support this and throws UnsupportedOperationException.
     */
    void setDice(Set<Object> valuesSets);

    AggregatesTableModel asTableModel();

    /**
     * In QueryDataFrame, includeIndex puts one column per dimension before the aggregation
     * columns.
     */
    DataFrame asDataFrame(boolean includeIndex);

    void printResults(PrintStream out, String caption, boolean html);

    void addQueryListener(QueryListener listener);

    /**
     * PivotQuery and QueryDataFrame register this way and keep their listener in a field of their
     * own.
     */
    void addWeakQueryListener(QueryListener listener);

    void removeQueryListener(QueryListener listener);

    void removeQueryListeners();
}
