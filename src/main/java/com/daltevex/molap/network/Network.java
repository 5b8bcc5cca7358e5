/*
 * Extends Graph with the node and link data frames, the column selections for id, endpoints,
 * weight and directedness, weight statistics, an adjacency test, and listener registration.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.dataframe.DataFrame;

/**
 * A network combines the nodes and their information with the links.
 */
public interface Network<Node, Link, Column, Value> extends Graph<Node, Link> {

    DataFrame<Node, Column, Value> getNodesDataFrame();

    void setProvidedNodesDataFrame(DataFrame<Node, Column, Value> providedNodesDataFrame);

    DataFrame<Link, Column, Value> getLinksDataFrame();

    void addNetworkListener(NetworkListener networkListener);

    void removeNetworkListener(NetworkListener networkListener);

    /**
     * FloydWarshall casts this value to Number and treats null as a missing weight.
     */
    Value getWeight(Link edge);

    SingleSelection<Column> getIdSelection();

    SingleSelection<Column> getFromSelection();

    SingleSelection<Column> getToSelection();

    SingleSelection<Column> getWeightSelection();

    SingleSelection<Boolean> getDirectedSelection();

    DistributiveStatistics getWeightDistributiveStatistics();

    boolean isAdjacentNode(Node node1, Node node2);
}
