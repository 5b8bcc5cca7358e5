/*
 * Computes all-pairs shortest path lengths, and the last link of each path, over a Network's
 * vertices, using the positions given by the network's vertex index. The constructor does all the
 * work. It fills distance and edgeTo from the links, runs the Floyd-Warshall relaxation over every
 * intermediate vertex, and stops early once a diagonal entry turns negative. After that the arrays
 * are only read. dist and path answer single queries by integer position, while getDistanceMatrix
 * and getNodeDistanceMatrix return views that read the arrays on each call, keyed by position or
 * by node. In the Min, Max and Mean modes each link is loaded in both directions, with the
 * reciprocal of its weight as its length.
 */
package com.daltevex.molap.network;

import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.dataframe.matrix.AbstractMatrix;
import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.Collections;
import java.util.Stack;

/**
 * The {@code FloydWarshall} class represents a data type for solving the
 * all-pairs shortest paths problem in edge-weighted digraphs with no
 * negative cycles.
 * The edge weights can be positive, negative, or zero.
 * This class finds either a shortest path between every pair of vertices
 * or a negative cycle.
 */
public class FloydWarshall<Node, Link> {

    /**
     * Selects how links become lengths and how the two directions are read back. Directed keeps
     * each link one-way. Min, Max and Mean load links symmetrically and use that operator both to
     * merge repeated links between a pair and to combine the two directions in the matrix views.
     */
    enum Mode {
        Directed, Min, Max, Mean
    }

    private final Network<Node, Link, ?, ?> network;
    final double[][] distance;  // distance[v][w] = length of shortest v->w path
    private final Link[][] edgeTo;   // edgeTo[v][w] = last edge on shortest v->w path
    private boolean negativeCycle;  // is there a negative cycle?
    /**
     * Fixed to Min, so the constructor and both matrix views take the symmetric branches.
     */
    final Mode mode = Mode.Min;
    /**
     * Value reported when neither direction has a finite distance. It becomes positive infinity
     * only after relaxation finishes, so it stays 0 if the constructor returns early on a negative
     * cycle.
     */
    double unreachable = 0d;
    private final boolean verbose = true;

    /**
     * Computes a shortest paths tree from each vertex to to every other vertex in
     * the edge-weighted digraph {@code G}. If a negative cycle exists,
     * sets {@link #negativeCycle}.
     *
     * @param graph          a edge-weighted network
     */
    public FloydWarshall(Network<Node, Link, ?, ?> graph) {
        final long t0 = System.currentTimeMillis();
        this.network = graph;
        final int verticesCount = graph.getVerticesCount();
        // distance[v][w] = length of shortest v->w path
        distance = new double[verticesCount][verticesCount];
        // Link is erased at runtime, so an Object array is cast to Link[][]. Only Link values or
        // null are ever stored in it.
        edgeTo = (Link[][]) new Object[verticesCount][verticesCount];
        if (verbose) {
            System.out.println("Starting Floyd-Warshall algorithm on network with " + verticesCount + " vertices");
        }

        // dist[v][v] <- 0 for all v, infinity elsewhere
        for (int v = 0; v < verticesCount; ++v) {
            for (int w = 0; w < verticesCount; ++w) {
                distance[v][w] = (v == w) ? 0.0d : Double.POSITIVE_INFINITY;
            }
        }

        // Statistics are fetched only when a weight column is selected. The Directed branch then
        // measures each link against the largest weight.
        final DistributiveStatistics weightDistributiveStatistics = graph.getWeightSelection().isActive() ? graph.getWeightDistributiveStatistics() : null;

        // Build distance matrix from edge-weighted digraph
        double maxDistance = -Double.MAX_VALUE;

        if (verbose) {
            long t1 = System.currentTimeMillis();
            System.out.println("Initialized distance matrix in " + (t1 - t0) + " ms");
        }

        final long t1 = System.currentTimeMillis();
        switch (mode) {
            case Directed:
                for (int v = 0; v < graph.getVerticesCount(); ++v) {
                    // Outgoing links are visited vertex by vertex in index order, and each
                    // endpoint's position is recovered through the vertex index.
                    final Iterable<Link> links = graph.getEdgesFrom(graph.getVerticesIndex().getKey(v));
                    for (Link link : links) {
                        int from = graph.getVerticesIndex().getAddress(graph.getFrom(link));
                        int to = graph.getVerticesIndex().getAddress(graph.getTo(link));
                        // A link with an endpoint whose address in the vertex index is negative is
                        // skipped.
                        if (from < 0 || to < 0) {
                            continue;
                        }

                        final double weight = ((Number) graph.getWeight(link)).doubleValue();
                        double distanceWeight;

                        if (weightDistributiveStatistics != null) {
                            // Heavier links become shorter. With a maximum of 10, a weight of 7
                            // gives length 3 and the heaviest link gives 0.
                            distanceWeight = weightDistributiveStatistics.getMaximum().doubleValue() - weight;
                        } else {
                            distanceWeight = weight;
                        }
                        // A later link with the same source and target overwrites the earlier
                        // length and last edge.
                        distance[from][to] = distanceWeight;
                        edgeTo[from][to] = link;
                        maxDistance = Math.max(maxDistance, distanceWeight);
                    }
                    // Restores the diagonal after this vertex's links are loaded. A non-negative
                    // self-loop is reset to 0 with no last edge, while a negative one is kept and
                    // shows up as a negative cycle during relaxation.
                    if (distance[v][v] >= 0.0) {
                        distance[v][v] = 0.0;
                        edgeTo[v][v] = null;
                    }
                }
                break;

            case Min:
            case Max:
            case Mean:
                // Every row of the links data frame is treated as a link. Self-loops are dropped
                // so the diagonal stays 0.
                for (Object row : graph.getLinksDataFrame().rows()) {
                    Link link = (Link) row;
                    Object from = graph.getFrom(link);
                    Object to = graph.getTo(link);
                    if (from.equals(to)) {
                        continue;
                    }
                    int fromIndex = graph.getVerticesIndex().getAddress((Node) from);
                    int toIndex = graph.getVerticesIndex().getAddress((Node) to);
                    // Links with an endpoint whose address in the vertex index is negative are
                    // skipped.
                    if (fromIndex < 0 || toIndex < 0) {
                        continue;
                    }

                    // The length is the reciprocal of the weight, so stronger links are shorter.
                    // Weight 4 gives 0.25 and weight 0 gives an infinite length. A null weight
                    // gives NaN, which never compares greater, so relaxation never replaces it.
                    final Number weightNumber = (Number) graph.getWeight(link);
                    double weight;
                    if (weightNumber != null) {
                        final double value = weightNumber.doubleValue();
                        if (value == 0.0) {
                            weight = Double.POSITIVE_INFINITY;
                        } else {
                            weight = 1.0 / value;
                        }
                    } else {
                        weight = Double.NaN;
                    }

                    // A non-null reverse entry means this pair was already loaded in one direction
                    // or the other, because each load sets both directions. The new length is then
                    // merged with the stored one. In Min, weights 2 then 4 store 0.5 first, then
                    // min(0.25, 0.5) gives 0.25. Mean averages pairwise, so three lengths a, b, c
                    // give ((a + b) / 2 + c) / 2.
                    if (edgeTo[toIndex][fromIndex] != null) {
                        // Aggregate multiple links
                        switch (mode) {
                            case Min:
                                weight = Math.min(weight, distance[toIndex][fromIndex]);
                                break;

                            case Max:
                                weight = Math.max(weight, distance[toIndex][fromIndex]);
                                break;

                            case Mean:
                                weight = (weight + distance[toIndex][fromIndex]) / 2.0;
                                break;

                            default:
                                throw new IllegalStateException();
                        }
                    } else {
                        // Keep the first link seen in the reverse direction
                        edgeTo[toIndex][fromIndex] = link;
                    }
                    // Both directions get the same length, so the matrix is symmetric before
                    // relaxation. edgeTo for this direction takes the newest link, while the
                    // reverse direction keeps the first one.
                    distance[fromIndex][toIndex] = weight;
                    distance[toIndex][fromIndex] = weight;
                    edgeTo[fromIndex][toIndex] = link;
                    maxDistance = Math.max(maxDistance, weight);
                }
                break;

            default:
                throw new IllegalArgumentException();
        }
        if (verbose) {
            System.out.println("Initialized distances using edge-weighted digraph's " + (System.currentTimeMillis() - t1) + " ms");
        }

        // Floyd-Warshall updates
        final long t2 = System.currentTimeMillis();
        // The intermediate vertex must be the outermost loop. Each pass relies on the lengths from
        // the previous pass, and reordering the loops would give wrong lengths.
        for (int i = 0; i < verticesCount; i++) {

            // compute shortest paths using only 0, 1, ..., i as intermediate vertices
            for (int v = 0; v < verticesCount; v++) {
                // A null last edge from v to i means no path from v to i has been recorded, or v
                // is i itself. Routing through i then cannot improve any entry of row v.
                if (edgeTo[v][i] == null) {
                    continue;  // optimization
                }
                for (int w = 0; w < verticesCount; w++) {
                    // Infinity plus a finite value stays infinite and never compares lower, so
                    // unreachable legs need no special case. Only strict improvements replace an
                    // entry, which keeps the first equal-length path found.
                    double dist = distance[v][i] + distance[i][w];
                    if (distance[v][w] > dist) {
                        distance[v][w] = dist;
                        if (Double.isFinite(dist)) {
                            maxDistance = Math.max(maxDistance, dist);
                        }
                        // The last link of the new v-to-w path is the last link of the i-to-w
                        // path. path relies on this to walk backwards.
                        edgeTo[v][w] = edgeTo[i][w];
                    }
                }
                // check for negative cycle
                if (distance[v][v] < 0.0) {
                    // The check runs after each row, so the constructor returns as soon as any
                    // vertex reaches itself with negative length. The arrays are then left partly
                    // relaxed and unreachable stays 0.
                    negativeCycle = true;
                    System.err.println("Negative cycle");
                    return;  // negative cycle
                }
            }
        }
        if (verbose) {
            System.out.println("Floyd-Warshall updates completed in " + (System.currentTimeMillis() - t2) + " ms");
        }

        final long t3 = System.currentTimeMillis();
        // Set unreachable value
        unreachable = Double.POSITIVE_INFINITY;

        System.out.println("Completed Floyd-Warshall algorithm in " + (System.currentTimeMillis() - t0) + " ms");
    }

    public Matrix getDistanceMatrix() {
        // The view is keyed by array positions 0 to n-1 on both axes and reads distance on every
        // call.
        return new AbstractMatrix() {
            // Rows and columns share one index because the matrix is square.
            private UniqueIndex<Integer> index = new IntegerRangeUniqueIndex(0, distance.length - 1);

            @Override
            public final UniqueIndex<Integer> getRowIndex() {
                return index;
            }

            @Override
            public final UniqueIndex<Integer> getColumnIndex() {
                return index;
            }

            @Override
            public final boolean isAvailable(Object rowKey, Object columnKey) {
                final Integer rowAlias = (Integer) rowKey;
                final Integer columnAlias = (Integer) columnKey;

                switch (mode) {
                    case Directed:
                        return Double.isFinite(distance[rowAlias][columnAlias]);

                    case Min:
                    case Max:
                    case Mean:
                        // In the symmetric modes a pair is available when either direction is
                        // finite.
                        return Double.isFinite(distance[rowAlias][columnAlias]) || Double.isFinite(distance[columnAlias][rowAlias]);

                }
                return false;
            }

            @Override
            public final double getDouble(Object rowKey, Object columnKey) {
                final Integer rowAlias = (Integer) rowKey;
                final Integer columnAlias = (Integer) columnKey;

                switch (mode) {
                    case Directed:
                        return distance[rowAlias][columnAlias];

                    // The symmetric modes combine the two directions. If one is infinite the other
                    // is returned; if both are, unreachable is returned; otherwise the operator
                    // applies. In Mean, 0.5 and 0.25 give 0.375, while 0.5 and infinity give 0.5.
                    case Min: {
                        final double dist1 = distance[rowAlias][columnAlias];
                        final double dist2 = distance[columnAlias][rowAlias];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return Math.min(dist1, dist2);
                            }
                        }
                    }

                    case Max: {
                        final double dist1 = distance[rowAlias][columnAlias];
                        final double dist2 = distance[columnAlias][rowAlias];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return Math.max(dist1, dist2);
                            }
                        }
                    }

                    case Mean: {
                        final double dist1 = distance[rowAlias][columnAlias];
                        final double dist2 = distance[columnAlias][rowAlias];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return (dist1 + dist2) / 2.0;
                            }
                        }
                    }
                }
                // Reached only if mode matches none of the cases above.
                throw new IllegalStateException();
            }
        };
    }

    /**
     * Returns a matrix of the length of a shortest path between every pair of vertices.
     *
     * @return a matrix of the length of a shortest path between every pair of vertices
     */
    public Matrix getNodeDistanceMatrix() {
        // Uses the same combination rules as the position-keyed view. Here node keys are converted
        // to array positions through the network's vertex index on every call, and that index also
        // serves as both the row and column index.
        return new AbstractMatrix<Node, Node>() {
            @Override
            public final boolean isAvailable(Node rowKey, Node columnKey) {
                switch (mode) {
                    case Directed:
                        return Double.isFinite(distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)]);

                    case Min:
                    case Max:
                    case Mean:
                        return Double.isFinite(distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)])
                                || Double.isFinite(distance[network.getVerticesIndex().getAddress(columnKey)][network.getVerticesIndex().getAddress(rowKey)]);

                }
                return false;
            }

            @Override
            public final double getDouble(Node rowKey, Node columnKey) {
                switch (mode) {
                    case Directed:
                        return distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)];

                    case Min: {
                        final double dist1 = distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)];
                        final double dist2 = distance[network.getVerticesIndex().getAddress(columnKey)][network.getVerticesIndex().getAddress(rowKey)];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return Math.min(dist1, dist2);
                            }
                        }
                    }

                    case Max: {
                        final double dist1 = distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)];
                        final double dist2 = distance[network.getVerticesIndex().getAddress(columnKey)][network.getVerticesIndex().getAddress(rowKey)];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return Math.max(dist1, dist2);
                            }
                        }
                    }

                    case Mean: {
                        final double dist1 = distance[network.getVerticesIndex().getAddress(rowKey)][network.getVerticesIndex().getAddress(columnKey)];
                        final double dist2 = distance[network.getVerticesIndex().getAddress(columnKey)][network.getVerticesIndex().getAddress(rowKey)];
                        if (Double.isInfinite(dist1)) {
                            if (Double.isInfinite(dist2)) {
                                return unreachable;
                            } else {
                                return dist2;
                            }
                        } else {
                            if (Double.isInfinite(dist2)) {
                                return dist1;
                            } else {
                                return (dist1 + dist2) / 2.0;
                            }
                        }
                    }
                }
                throw new IllegalStateException();
            }

            @Override
            public final UniqueIndex<Node> getRowIndex() {
                return network.getVerticesIndex();
            }

            @Override
            public final UniqueIndex<Node> getColumnIndex() {
                return network.getVerticesIndex();
            }
        };
    }

    /**
     * Returns the length of a shortest path from vertex {@code s} to vertex {@code t}.
     *
     * @param s the source vertex
     * @param t the destination vertex
     * @return the length of a shortest path from vertex {@code s} to vertex {@code t};
     * {@code Double.POSITIVE_INFINITY} if no such path
     * @throws UnsupportedOperationException if there is a negative cost cycle
     * @throws IllegalArgumentException      unless both 0 &le; {@code s} &le; <em>V</em>-1
     *                                       and        0 &le; {@code t} &le; <em>V</em>-1
     */
    public double dist(int s, int t) {
        // Bounds are checked before the cycle test, so a bad position throws
        // IllegalArgumentException even when a negative cycle exists.
        checkVertex(s);
        checkVertex(t);
        if (negativeCycle) {
            throw new UnsupportedOperationException("Negative cost cycle exists");
        } else {
            return distance[s][t];
        }
    }

    /**
     * Returns a shortest path from vertex {@code s} to vertex {@code t}.
     *
     * @param s the source vertex
     * @param t the destination vertex
     * @return a shortest path from vertex {@code s} to vertex {@code t}
     * as an iterable of edges, and {@code null} if no such path
     * @throws UnsupportedOperationException if there is a negative cost cycle
     * @throws IllegalArgumentException      unless both 0 &le; {@code s} &le; <em>V</em>-1
     *                                       and        0 &le; {@code t} &le; <em>V</em>-1
     */
    public Iterable<Link> path(int s, int t) {
        checkVertex(s);
        checkVertex(t);
        if (negativeCycle) {
            throw new UnsupportedOperationException("Negative cost cycle exists");
        } else {
            int source = s;
            int target = t;
            checkVertex(source);
            checkVertex(target);
            // The test is written as "not less than infinity" so that a NaN length, which comes
            // from a null weight, also returns null.
            if (!(distance[source][target] < Double.POSITIVE_INFINITY)) {
                return null;
            }
            // Walks backwards from t. Each step pushes the last link into the current vertex and
            // moves to that link's other endpoint, stopping when edgeTo[s][vertex] is null, which
            // holds at s. With links 0-1 and 1-2, s 0 and t 2: push 1-2, move to 1, push 0-1, move
            // to 0, stop.
            Stack<Link> path = new Stack<Link>();
            int vertex = t;
            for (Link link = edgeTo[s][t]; link != null; link = edgeTo[s][vertex]) {
                path.push(link);
                final int from = network.getVerticesIndex().getAddress(network.getFrom(link));
                // in the undirected modes a link may be walked against its direction
                vertex = from != vertex ? from : network.getVerticesIndex().getAddress(network.getTo(link));
            }
            // Stack is a List, so reversing it puts the links in source-to-target order. When s
            // equals t the list is empty.
            Collections.reverse(path);
            return path;
        }
    }


    // check that vertex is valid
    private void checkVertex(int v) {
        int vertexCount = distance.length;
        if (v < 0 || v >= vertexCount)
            throw new IllegalArgumentException("vertex " + v + " is not between 0 and " + (vertexCount - 1));
    }

}
