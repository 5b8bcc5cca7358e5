/*
 * Builds small networks from link and node data frames and checks how repeated links are merged,
 * how node weight columns are derived, the graph queries, and Floyd–Warshall distances and paths.
 * weighted(...) wires the From, To, W and Id columns into a SimpleNetwork. weighted() supplies
 * four links in which A to B appears twice, with weights 1 and 3. Distances are looked up by
 * vertex address, so each test first converts node ids through getVerticesIndex.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkTest {

    static DataFrame links(Object[] from, Object[] to) {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("From", from), SeriesFactory.create("To", to));
    }

    static DataFrame weightedLinks(Object[] from, Object[] to, Object[] weights) {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("From", from), SeriesFactory.create("To", to), SeriesFactory.create("W", weights));
    }

    static DataFrame nodes() {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Id", new Object[]{"A", "B", "C"}), SeriesFactory.create("Region", new Object[]{"north", "north", "south"}));
    }

    /**
     * A network over weighted links A-B (twice, 1 and 3), B-C (2), A-C (4), with provided nodes.
     */
    static SimpleNetwork<Object, Object, Object, Object> weighted(SimpleSingleSelection<Object> aggregateBy, boolean loops, Object[] from, Object[] to, Object[] weights) {
        // The last boolean selection carries the loops flag, and false drops links whose two ends
        // are equal; the boolean before it is always true here.
        return new SimpleNetwork<Object, Object, Object, Object>(weightedLinks(from, to, weights), nodes(), new SimpleSingleSelection<Object>("Id"),
                new SimpleSingleSelection<Object>("From"), new SimpleSingleSelection<Object>("To"), new SimpleSingleSelection<Object>("W"),
                aggregateBy, new SimpleSingleSelection<Boolean>(true), new SimpleSingleSelection<Boolean>(loops));
    }

    static SimpleNetwork<Object, Object, Object, Object> weighted() {
        // An empty aggregation selection keeps one node row per id, unlike the Region selection
        // used further down.
        return weighted(new SimpleSingleSelection<Object>(), true, new Object[]{"A", "B", "A", "A"}, new Object[]{"B", "C", "C", "B"}, new Object[]{1.0, 2.0, 4.0, 3.0});
    }

    static <T> List<T> list(Iterable<T> iterable) {
        final List<T> list = new ArrayList<T>();
        for (T element : iterable) {
            list.add(element);
        }
        return list;
    }

    @Test
    public void shortestDistance() {
        // Without a weight column each link counts as one step, so the chain A, B, C, D gives
        // distance 3.
        final SimpleNetwork<Object, Object, Object, Object> network = new SimpleNetwork<>(links(new Object[]{"A", "B", "C"}, new Object[]{"B", "C", "D"}), (Object) "From", (Object) "To");
        final FloydWarshall<Object, Object> shortestPaths = new FloydWarshall<>(network);
        final int a = network.getVerticesIndex().getAddress("A");
        final int d = network.getVerticesIndex().getAddress("D");
        Assert.assertEquals(3.0, shortestPaths.dist(a, d), 0.0);
    }

    @Test
    public void nodesLinksAndGraphQueries() {
        final SimpleNetwork<Object, Object, Object, Object> network = weighted();
        final DataFrame<Object, Object, Object> links = network.getLinksDataFrame();
        // The two A to B rows merge into one link keyed by MultiKey(from, to) with weight 1 + 3 =
        // 4, leaving three links.
        Assert.assertEquals(3, links.getRowCount());
        Assert.assertEquals(4.0, links.getValueAt(new MultiKey("A", "B"), "W"));
        final DataFrame<Object, Object, Object> nodes = network.getNodesDataFrame();
        // "-> W" sums outgoing weights (A: 4 + 4 = 8), "<- W" sums incoming ones (B: 4), and "W"
        // sums both (B: 4 + 2 = 6).
        Assert.assertEquals(8.0, nodes.getValueAt("A", "-> W"));
        Assert.assertEquals(4.0, nodes.getValueAt("B", "<- W"));
        Assert.assertEquals(6.0, ((Number) nodes.getValueAt("B", "W")).doubleValue(), 0.0);
        Assert.assertEquals("north", nodes.getValueAt("B", "Region"));

        Assert.assertEquals(Arrays.<Object>asList("A", "B", "C"), list(network.getVertices()));
        Assert.assertEquals(3, list(network.getEdges()).size());
        // Edge queries follow direction: A starts A-B and A-C, and C ends B-C and A-C, so A is
        // adjacent to C but C is not adjacent to A.
        Assert.assertEquals(2, list(network.getEdgesFrom("A")).size());
        Assert.assertEquals(2, list(network.getEdgesTo("C")).size());
        Assert.assertEquals(4.0, network.getWeight(new MultiKey("A", "C")));
        Assert.assertTrue(network.isAdjacentNode("A", "C"));
        Assert.assertFalse(network.isAdjacentNode("C", "A"));
        Assert.assertEquals(2, network.getMaxEdgesCount());
    }

    @Test
    public void nodesAggregatedByAnAttribute() {
        // Grouping by Region merges A and B into north and leaves C as south.
        final SimpleNetwork<Object, Object, Object, Object> network = weighted(new SimpleSingleSelection<Object>("Region"), true,
                new Object[]{"A", "B", "A", "A"}, new Object[]{"B", "C", "C", "B"}, new Object[]{1.0, 2.0, 4.0, 3.0});
        final DataFrame<Object, Object, Object> nodes = network.getNodesDataFrame();
        Assert.assertEquals(Arrays.<Object>asList("north", "south"), list(nodes.rows()));
    }

    /**
     * The timeout fails the run instead of letting it hang if the path search takes more than five
     * seconds.
     */
    @Test(timeout = 5000)
    public void shortestPathsAndMatrices() {
        final SimpleNetwork<Object, Object, Object, Object> network = weighted();
        final FloydWarshall<Object, Object> paths = new FloydWarshall<Object, Object>(network);
        final int a = network.getVerticesIndex().getAddress("A");
        final int c = network.getVerticesIndex().getAddress("C");
        // Distance is the inverse of weight: the direct A-C link of weight 4 costs 0.25, while the
        // route through B costs 1/4 + 1/2 = 0.75.
        Assert.assertEquals(0.25, paths.dist(a, c), 1e-9);
        Assert.assertEquals(Arrays.<Object>asList(new MultiKey("A", "C")), list(paths.path(a, c)));
        // walked against the link's direction
        Assert.assertEquals(Arrays.<Object>asList(new MultiKey("A", "C")), list(paths.path(c, a)));
        // Addresses 1 and 2 are B and C, joined at 1/2; the node matrix, keyed by id, gives C to A
        // the same 0.25 as A to C.
        Assert.assertEquals(0.5, paths.getDistanceMatrix().getDouble(1, 2), 1e-9);
        Assert.assertEquals(0.25, paths.getNodeDistanceMatrix().getDouble("C", "A"), 1e-9);
    }

    @Test
    public void pathRunsFromSourceToTarget() {
        final SimpleNetwork<Object, Object, Object, Object> network = weighted(new SimpleSingleSelection<Object>(), true,
                new Object[]{"A", "A", "B"}, new Object[]{"B", "C", "C"}, new Object[]{4.0, 4.0, 1.0});
        final FloydWarshall<Object, Object> paths = new FloydWarshall<Object, Object>(network);
        final int b = network.getVerticesIndex().getAddress("B");
        final int c = network.getVerticesIndex().getAddress("C");
        // The direct B-C link costs 1/1 = 1, but going from B through A costs 1/4 + 1/4 = 0.5, so
        // the path starts at B's end with A-B and then takes A-C.
        Assert.assertEquals(0.5, paths.dist(b, c), 1e-9);
        Assert.assertEquals(Arrays.<Object>asList(new MultiKey("A", "B"), new MultiKey("A", "C")), list(paths.path(b, c)));
    }

    @Test
    public void zeroWeightsMissingEndsAndLoops() {
        final SimpleNetwork<Object, Object, Object, Object> zero = weighted(new SimpleSingleSelection<Object>(), true,
                new Object[]{"A", "B"}, new Object[]{"B", "C"}, new Object[]{0.0, 1.0});
        final FloydWarshall<Object, Object> paths = new FloydWarshall<Object, Object>(zero);
        // A weight of 0.0 leaves A and B unconnected, so their distance is infinite.
        Assert.assertEquals(Double.POSITIVE_INFINITY, paths.dist(zero.getVerticesIndex().getAddress("A"), zero.getVerticesIndex().getAddress("B")), 0.0);

        final SimpleNetwork<Object, Object, Object, Object> missing = weighted(new SimpleSingleSelection<Object>(), true,
                new Object[]{"A", "D"}, new Object[]{"B", "A"}, new Object[]{1.0, 1.0});
        // D has no row in the node frame, yet the network still builds, and the weight-1 link
        // gives distance 1.0 between addresses 0 and 1.
        Assert.assertEquals(1.0, new FloydWarshall<Object, Object>(missing).dist(0, 1), 0.0);

        final SimpleNetwork<Object, Object, Object, Object> noLoops = weighted(new SimpleSingleSelection<Object>(), false,
                new Object[]{"A", new String("C")}, new Object[]{"B", new String("C")}, new Object[]{1.0, 1.0});
        Assert.assertEquals(0, list(noLoops.getEdgesFrom("C")).size());
    }

    @Test
    public void linksOnlyNetworkTakesProvidedNodes() {
        // A network built from links alone already has an id selection; providing the node frame
        // later sets it to Id and joins the Region attribute.
        final SimpleNetwork<Object, Object, Object, Object> network = new SimpleNetwork<Object, Object, Object, Object>(links(new Object[]{"A"}, new Object[]{"B"}));
        Assert.assertNotNull(network.getIdSelection());
        network.setProvidedNodesDataFrame(nodes());
        Assert.assertEquals("Id", network.getIdSelection().getSelected());
        Assert.assertEquals("north", network.getNodesDataFrame().getValueAt("A", "Region"));
    }
}
