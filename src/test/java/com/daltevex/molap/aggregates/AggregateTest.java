/*
 * Builds small in-memory frames of sales and harvest rows, aggregates them through InMemoryCube
 * queries and frame aggregation helpers, and checks the results against hand-computed numbers.
 * Groups are addressed by drilling down from the cube's root group with dimension values. Queries
 * are narrowed or reshaped by drill, slice, dice, pivot, order and union calls before values are
 * read per group and aggregation. Each test builds fresh frames and cubes, and the one test that
 * swaps System.out restores it.
 */
package com.daltevex.molap.aggregates;

import com.daltevex.molap.adapter.AggregatesTableModel;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CentroidAggregation;
import com.daltevex.molap.aggregates.aggregation.ConstantAggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.GroupFactory;
import com.daltevex.molap.aggregates.cube.InMemoryCube;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.QueryListener;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class AggregateTest {

    /**
     * Country, Year, Quantity: CH 2011 1, CH 2012 2, IT 2011 5, IT 2012 7, IT 2012 9.
     */
    private static DataFrame<Integer, Object, Object> sales() {
        // Rows are keyed 0 to 4 in the order given, which navigateCuboidsAndQueries relies on when
        // it expects rows 0 and 1 for CH.
        return new IndexedDataFrame(
                SeriesFactory.create("Country", new String[]{"CH", "CH", "IT", "IT", "IT"}),
                SeriesFactory.create("Year", new Integer[]{2011, 2012, 2011, 2012, 2012}),
                SeriesFactory.create("Quantity", new Double[]{1.0, 2.0, 5.0, 7.0, 9.0}));
    }

    /**
     * Country, Year, Product, Quantity: CH 2020 Apple 4, CH 2020 Pear 6, CH 2021 Apple 10, DE 2020 Apple 3, DE 2021 Pear null,
     * DE 2021 Apple 5, FR 2021 Plum 8.
     */
    private static DataFrame<Integer, Object, Object> harvest() {
        // DE 2021 Pear has a null quantity, which the sums below leave out. FR appears only in
        // 2021, so a country by year pivot has one empty cell.
        return new IndexedDataFrame(
                SeriesFactory.create("Country", new String[]{"CH", "CH", "CH", "DE", "DE", "DE", "FR"}),
                SeriesFactory.create("Year", new Integer[]{2020, 2020, 2021, 2020, 2021, 2021, 2021}),
                SeriesFactory.create("Product", new String[]{"Apple", "Pear", "Apple", "Apple", "Pear", "Apple", "Plum"}),
                SeriesFactory.create("Quantity", new Double[]{4.0, 6.0, 10.0, 3.0, null, 5.0, 8.0}));
    }

    /**
     * Reads one column of a group-keyed frame in row order, so a whole column can be compared with
     * a list.
     */
    private static List<Object> column(DataFrame<Group, String, Object> frame, String column) {
        final List<Object> values = new ArrayList<Object>();
        for (Group row : frame.rows()) {
            values.add(frame.getValueAt(row, column));
        }
        return values;
    }

    @Test
    public void startPrintsTheBanner() {
        // The real console is kept so the finally block can put it back even if main throws.
        // Without that, later tests would print into the buffer.
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            InMemoryCube.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Both fragments only need to appear somewhere in the captured output; their position is
        // not checked.
        Assert.assertTrue(out.toString().contains("molap v. 1.0"));
        Assert.assertTrue(out.toString().contains("Copyright (c) 2026"));
    }

    @Test
    public void sumPerGroup() {
        final DataFrame<Integer, Object, Object> df = sales();
        // Grouping by Country gives one row per country. CH sums 1 + 2 = 3 and IT sums 5 + 7 + 9 =
        // 21.
        final AggregateDataFrame<Object> sums = df.aggregate(df.getSum("Quantity")).drillDown("Country");
        final DataFrame<Group, String, Object> frame = (DataFrame<Group, String, Object>) sums;
        // Groups compare by their path of values, so root.drillDown("CH") names the same row the
        // frame holds.
        final Group root = sums.getCuboid().getCube().getRootGroup();
        Assert.assertEquals(2, frame.getRowCount());
        Assert.assertEquals("CH", frame.getValueAt(root.drillDown("CH"), "Country"));
        Assert.assertEquals(3.0, frame.getValueAt(root.drillDown("CH"), "Sum(Quantity)"));
        Assert.assertEquals(21.0, frame.getValueAt(root.drillDown("IT"), "Sum(Quantity)"));
    }

    @Test
    public void distributiveAggregationsPerGroupAndTotal() {
        final InMemoryCube cube = new InMemoryCube(sales());
        // With no drill the query has only the root group, so each aggregation covers all five
        // rows.
        final Query total = cube.query(cube.getSum("Quantity"), cube.getCount("Quantity"), cube.getCountDistinct("Year"), cube.getMin("Quantity"),
                cube.getMax("Quantity"), cube.getMean("Quantity"), cube.getVariance("Quantity"), cube.getStdDev("Quantity"));
        final Group all = cube.getRootGroup();
        final Aggregation[] aggregations = total.getAggregations();
        // The sum is 1 + 2 + 5 + 7 + 9 = 24 over 5 rows. Year has the 2 distinct values 2011 and
        // 2012, the minimum is 1 and the maximum is 9.
        Assert.assertEquals(24.0, total.getValue(all, aggregations[0]));
        Assert.assertEquals(5L, ((Number) total.getValue(all, aggregations[1])).longValue());
        Assert.assertEquals(2, ((Number) total.getValue(all, aggregations[2])).intValue());
        Assert.assertEquals(1.0, ((Number) total.getValue(all, aggregations[3])).doubleValue(), 0.0);
        Assert.assertEquals(9.0, ((Number) total.getValue(all, aggregations[4])).doubleValue(), 0.0);
        // The mean is 24 / 5 = 4.8. The variance is the population one: 160 / 5 − 4.8² = 32 −
        // 23.04 = 8.96, and the standard deviation is its square root.
        Assert.assertEquals(4.8, (Double) total.getValue(all, aggregations[5]), 1e-9);
        Assert.assertEquals(8.96, (Double) total.getValue(all, aggregations[6]), 1e-9);
        Assert.assertEquals(Math.sqrt(8.96), (Double) total.getValue(all, aggregations[7]), 1e-9);

        // The aggregations taken from the total still serve as keys for the drilled query. IT's
        // mean is 21 / 3 = 7.
        final Query byCountry = total.drillDown("Country");
        Assert.assertEquals(2, byCountry.getGroups().size());
        Assert.assertEquals(7.0, (Double) byCountry.getValue(all.drillDown("IT"), aggregations[5]), 1e-9);
    }

    @Test
    public void varianceByPopulationIsNeverNegative() {
        final DataFrame<Integer, Object, Object> df = new IndexedDataFrame(
                SeriesFactory.create("x", new Double[]{2.0, null}), SeriesFactory.create("n", new Double[]{1.0, 1.0}));
        // A query without a drill has one group, the root, which is read below as the first group.
        final Query query = new InMemoryCube(df).query(df.getVarianceByPopulation("x", "n"));
        // sum of squares 4 over 2, minus the square of the mean 2 / 2
        Assert.assertEquals(1.0, (Double) query.getValue(query.getGroups().get(0), query.getAggregations()[0]), 1e-9);
    }

    @Test
    public void orderStatisticsAndOtherKinds() {
        final DataFrame<Integer, Object, Object> df = sales();
        final Query query = new InMemoryCube(df).query(df.getMedian("Quantity"), df.getFirstQuartile("Quantity"), df.getThirdQuartile("Quantity"),
                df.getPercentileQuartile("Quantity", 0), df.getUnivariateStatistics("Quantity"), df.getDistributiveStatistics("Quantity"),
                df.getFirst("Country"), new ConstantAggregation("k"), df.getRandom(3, 4), df.getDataFrameAggregation(), df.getCountDistinctWithNull("Year"));
        final Group all = query.getGroups().get(0);
        final Aggregation[] a = query.getAggregations();
        // The expected order statistics follow rank k = ceil(p / 100 × 5) − 1, clamped to 0..4,
        // over the sorted 1, 2, 5, 7, 9. The median has k = 2 and gives 5, the first quartile k =
        // 1 gives 2, the third quartile k = 3 gives 7, and P0 clamps −1 to 0 and gives 1.
        Assert.assertEquals(5.0, ((Number) query.getValue(all, a[0])).doubleValue(), 0.0);
        Assert.assertEquals(2.0, ((Number) query.getValue(all, a[1])).doubleValue(), 0.0);
        Assert.assertEquals(7.0, ((Number) query.getValue(all, a[2])).doubleValue(), 0.0);
        Assert.assertEquals(1.0, ((Number) query.getValue(all, a[3])).doubleValue(), 0.0);
        // The percentile aggregation builds its name from the percentage as a double, hence P0.0.
        Assert.assertEquals("P0.0(Quantity)", a[3].getName());
        // At p = 100 the rank is ceil(5) − 1 = 4, which is the maximum, 9.
        Assert.assertEquals(9.0, ((UnivariateStatistics) query.getValue(all, a[4])).getPercentile(100).doubleValue(), 0.0);
        Assert.assertEquals(5L, ((DistributiveStatistics) query.getValue(all, a[5])).getCount());
        // The test accepts either country rather than fixing which row counts as the first.
        Assert.assertTrue(Arrays.asList("CH", "IT").contains(query.getValue(all, a[6])));
        Assert.assertEquals("k", query.getValue(all, a[7]));
        // Only the half-open range from 3 to 4 is checked, not a particular value.
        final double random = (Double) query.getValue(all, a[8]);
        Assert.assertTrue(random >= 3 && random < 4);
        // The data frame aggregation of the root group yields a frame holding all 5 source rows.
        Assert.assertEquals(5, ((DataFrame) query.getValue(all, a[9])).getRowCount());
        // Year holds no null, so counting null as a distinct value still gives 2.
        Assert.assertEquals(2, ((Number) query.getValue(all, a[10])).intValue());

        final GeometryFactory geometries = new GeometryFactory();
        final DataFrame<Integer, Object, Object> points = new IndexedDataFrame(SeriesFactory.create("Point",
                new Point[]{geometries.createPoint(new Coordinate(0, 0)), geometries.createPoint(new Coordinate(2, 4))}));
        // The centroid of (0, 0) and (2, 4) is their midpoint, (1, 2).
        final Query centroid = new InMemoryCube(points).query(new CentroidAggregation(points.getColumn("Point")));
        final Point centre = (Point) centroid.getValue(centroid.getGroups().get(0), centroid.getAggregations()[0]);
        Assert.assertEquals(1.0, centre.getX(), 0.0);
        Assert.assertEquals(2.0, centre.getY(), 0.0);

        final Aggregation sum = df.getSum("Quantity");
        final Aggregation count = df.getCount("Quantity");
        // The combinations are taken per group from sum 24 and count 5. Divide gives 4.8, add 29,
        // subtract 19, multiply 120, min 5 and max 24, and as renames the first to avg.
        final Query combined = new InMemoryCube(df).query(sum.divide(count).as("avg"), sum.add(count), sum.substract(count), sum.multiply(count), sum.min(count), sum.max(count),
                df.getWeightedMean("Quantity", "Year"));
        final Aggregation[] c = combined.getAggregations();
        final Group root = combined.getGroups().get(0);
        Assert.assertEquals("avg", c[0].getName());
        Assert.assertEquals(Arrays.<Object>asList(4.8, 29.0, 19.0, 120.0, 5.0, 24.0),
                Arrays.asList(combined.getValue(root, c[0]), combined.getValue(root, c[1]), combined.getValue(root, c[2]), combined.getValue(root, c[3]), combined.getValue(root, c[4]), combined.getValue(root, c[5])));
        // Quantity weighted by Year
        Assert.assertEquals((1 * 2011 + 2 * 2012 + 5 * 2011 + 7 * 2012 + 9 * 2012) / (2.0 * 2011 + 3 * 2012), (Double) combined.getValue(root, c[6]), 1e-9);
    }

    @Test
    public void navigateCuboidsAndQueries() {
        final DataFrame<Integer, Object, Object> df = sales();
        final InMemoryCube cube = new InMemoryCube(df);
        final Query query = cube.query(cube.getSum("Quantity"));
        final Aggregation sum = query.getAggregations()[0];
        final Group root = cube.getRootGroup();

        // Drilling Country then Year yields one group per existing pair: CH/2011, CH/2012, IT/2011
        // and IT/2012. IT/2012 sums 7 + 9 = 16.
        final Query byYear = query.drillDown("Country").drillDown("Year");
        Assert.assertEquals(4, byYear.getGroups().size());
        Assert.assertEquals(16.0, byYear.getValue(root.drillDown("IT").drillDown(2012), sum));
        // drillUp drops the Year level and goes back to the two country groups.
        Assert.assertEquals(2, byYear.drillUp().getGroups().size());
        // slice keeps only IT's subtree before the next drill, so only IT's two years remain.
        Assert.assertEquals(Arrays.asList(root.drillDown("IT").drillDown(2011), root.drillDown("IT").drillDown(2012)), query.drillDown("Country").slice("IT").drillDown("Year").getGroups());
        // dice filters the last drilled level by a set of values, which leaves CH alone.
        Assert.assertEquals(1, query.drillDown("Country").dice(Collections.<Object>singleton("CH")).getGroups().size());
        // a dice set later keeps the drill that made the query, and a query over a cuboid takes one too
        final Query byYearIn2012 = query.drillDown("Country").drillDown("Year");
        // The dice acts on the last level, Year, so only the 2012 groups of both countries
        // survive.
        byYearIn2012.setDice(Collections.<Object>singleton(2012));
        Assert.assertEquals(Arrays.asList(root.drillDown("CH").drillDown(2012), root.drillDown("IT").drillDown(2012)), byYearIn2012.getGroups());
        // CuboidQuery starts from an explicit cuboid instead of drilling a query, and applies the
        // dice to that cuboid's Country level.
        final Query onCuboid = new CuboidQuery(cube.getApexCuboid().drillDown("Country"), sum);
        onCuboid.setDice(Collections.<Object>singleton("IT"));
        Assert.assertEquals(Arrays.asList(root.drillDown("IT")), onCuboid.getGroups());
        // the total is not taken from the diced child
        Assert.assertEquals(24.0, query.getValue(root, sum));
        // collapse returns to the single total group, which still sums to 24.
        Assert.assertEquals(24.0, query.drillDown("Country").collapse().getValue(query.drillDown("Country").collapse().getGroups().get(0), sum));

        final Cuboid cuboid = cube.getApexCuboid().drillDown("Country");
        final List<Object> rows = new ArrayList<Object>();
        // getRows lists the source row keys behind a group; for CH these are rows 0 and 1.
        for (Object row : cuboid.getRows(root.drillDown("CH"))) {
            rows.add(row);
        }
        Assert.assertEquals(Arrays.<Object>asList(0, 1), rows);
        // getValues holds the distinct Country values of this cuboid.
        Assert.assertEquals(new HashSet<Object>(Arrays.asList("CH", "IT")), cuboid.getValues());
        // Dicing the cuboid on IT leaves one group.
        Assert.assertEquals(1, cuboid.dice(Collections.<Object>singleton("IT")).getGroupsCount());
    }

    @Test
    public void pivotOrderAndUnion() {
        final DataFrame<Integer, Object, Object> df = sales();
        final InMemoryCube cube = new InMemoryCube(df);
        // Drills Country and Year in one call.
        final Query query = cube.query(cube.getSum("Quantity")).drillDown("Country", "Year");
        // Pivoting on the sum turns the Year level into columns, one aggregation per year, so each
        // country becomes a single group with 2 aggregations.
        final Query pivot = query.pivot(query.getAggregations()[0]);
        Assert.assertEquals(2, pivot.getAggregations().length);
        final Group ch = cube.getRootGroup().drillDown("CH");
        // Aggregation 1 holds CH's 2012 quantity, 2; the 2011 value would have been 1.
        Assert.assertEquals(2.0, pivot.getValue(ch, pivot.getAggregations()[1]));

        // After the pivot the country is the last level, so the dice keeps only IT.
        pivot.setDice(Collections.<Object>singleton("IT"));
        Assert.assertEquals(1, pivot.getGroups().size());

        // Ordering by the sum puts CH, with 3, before IT, with 21.
        final Query ordered = cube.query(cube.getSum("Quantity")).drillDown("Country").order(cube.getSum("Quantity"));
        Assert.assertEquals(Arrays.asList("CH", "IT"), Arrays.asList(ordered.getGroups().get(0).getLast(), ordered.getGroups().get(1).getLast()));

        // on unites the groups of several cuboids: two countries plus two years make 4.
        final Query union = cube.query(cube.getSum("Quantity")).on(cube.getApexCuboid().drillDown("Country"), cube.getApexCuboid().drillDown("Year"));
        Assert.assertEquals(4, union.getGroups().size());
    }

    @Test
    public void pivotAfterADeeperDrill() {
        final InMemoryCube cube = new InMemoryCube(harvest());
        final Aggregation sum = cube.getSum("Quantity");
        // The deeper Country, Year and Product query is evaluated first. The pivot that follows
        // must still sum over products for each country and year.
        cube.query(sum).drillDown("Country", "Year", "Product").getGroups();
        final Query pivot = cube.query(sum).drillDown("Country", "Year").pivot(sum);
        final List<Object> values = new ArrayList<Object>();
        for (Group group : pivot.getGroups()) {
            values.add(pivot.getValue(group, pivot.getAggregations()[0]));
            values.add(pivot.getValue(group, pivot.getAggregations()[1]));
        }
        // For each country the two pivot columns are 2020 and 2021. CH has 4 + 6 = 10 and 10, DE
        // has 3 and 5 with the null pear left out, and FR has nothing in 2020, read as null, then
        // 8.
        Assert.assertEquals(Arrays.<Object>asList(10.0, 10.0, 3.0, 5.0, null, 8.0), values);
    }

    @Test
    public void unionFrameAndTableModel() {
        final InMemoryCube cube = new InMemoryCube(harvest());
        final Query query = cube.query(cube.getSum("Quantity"));
        final Cuboid[] cuboids = {cube.getApexCuboid(), cube.getApexCuboid().drillDown("Country")};
        // The frame's on method unites the apex and Country cuboids, with the total row first and
        // then one row per country.
        final DataFrame<Group, String, Object> union = (DataFrame<Group, String, Object>) ((AggregateDataFrame<Object>) query.asDataFrame(true)).on(cuboids);
        // Country keeps type String even though the apex row belongs to no country.
        Assert.assertEquals(String.class, union.getColumnClass("Country"));
        // The total is 4 + 6 + 10 + 3 + 5 + 8 = 36, followed by CH 20, DE 8 and FR 8.
        Assert.assertEquals(Arrays.<Object>asList(36.0, 20.0, 8.0, 8.0), column(union, "Sum(Quantity)"));
        Assert.assertEquals(String.class, query.on(cuboids).asTableModel().getColumnClass(0));
    }

    @Test
    public void queryAsFrameAndTableModel() {
        final DataFrame<Integer, Object, Object> df = sales();
        final AggregateDataFrame<Object> frame = df.aggregate(df.getSum("Quantity"), df.getCount("Quantity"), df.getMax("Country"));
        final DataFrame<Group, String, Object> byCountry = (DataFrame<Group, String, Object>) frame.drillDown("Country");
        // Column types follow the aggregations: a count is Long, and the maximum of a text column
        // is String.
        Assert.assertEquals(Long.class, byCountry.getColumn("Count(Quantity)").getType());
        Assert.assertEquals(String.class, byCountry.getColumn("Max(Country)").getType());
        Assert.assertEquals(1, ((DataFrame) frame.drillDown("Country").collapse()).getRowCount());
        // Pivoting the Country and Year drill on the sum leaves one row per country, so 2 rows.
        Assert.assertEquals(2, ((DataFrame) frame.drillDown("Country", "Year").pivot(df.getSum("Quantity"))).getRowCount());
        // Each row is keyed by the MultiKey of its Country value, so IT is looked up as
        // MultiKey("IT").
        final DataFrame<MultiKey, String, Object> keyed = ((DataFrame<Group, String, Object>) frame.drillDown("Country")).reindexRowsUsingColumns("Country");
        Assert.assertEquals(21.0, keyed.getValueAt(new MultiKey("IT"), "Sum(Quantity)"));

        final Query query = new InMemoryCube(df).query(df.getSum("Quantity")).drillDown("Country");
        final AggregatesTableModel model = query.asTableModel();
        // The table model has one row per country, with the sum in column 1 after the String
        // grouping column.
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals("Sum(Quantity)", model.getColumnName(1));
        // Groups made by GroupFactory equal the cube's groups by value, so IT is found at index 1,
        // after CH.
        Assert.assertEquals(Integer.valueOf(1), model.getGroupIndex(GroupFactory.create("IT")));
        Assert.assertEquals(GroupFactory.create("IT"), model.getGroup(1));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the presence of IT's 21.0 in the printed text is checked.
        query.printResults(new PrintStream(out), null, false);
        Assert.assertTrue(out.toString().contains("21.0"));

        // A one-element array lets the anonymous listener increment a counter the test can read,
        // because a captured local cannot be reassigned.
        final int[] changes = {0};
        final QueryListener listener = new QueryListener() {
            @Override
            public void queryChanged() {
                changes[0]++;
            }
        };
        final javax.swing.table.DefaultTableModel table = new javax.swing.table.DefaultTableModel(new Object[][]{{"CH", 1.0}}, new Object[]{"Country", "Quantity"});
        // The frame wraps the Swing table model, so rows added to the table reach the cube and its
        // queries.
        final DataFrame<Integer, String, Object> live = com.daltevex.molap.dataframe.swing.SwingDataFrameFactory.fromTableModel(table);
        final Query liveQuery = new InMemoryCube(live).query(live.getSum("Quantity"));
        liveQuery.addQueryListener(listener);
        // One addRow must fire exactly one query change, and the total then becomes 1 + 2 = 3.
        table.addRow(new Object[]{"IT", 2.0});
        Assert.assertEquals(1, changes[0]);
        Assert.assertEquals(3.0, liveQuery.getValue(liveQuery.getGroups().get(0), liveQuery.getAggregations()[0]));
    }
}
