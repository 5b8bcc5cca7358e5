package com.daltevex.molap.network;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Vertex and Edge are type parameters, so an edge carries no endpoints of its own here. getFrom
 * and getTo resolve an edge's endpoints, and getReverse gives the edge running the other way.
 */
public interface Graph<Vertex, Edge> {

    /**
     * Gets the number of vertices in this graph.
     *
     * @return the number of vertices in this graph
     */
    int getVerticesCount();


    /**
     * Gets the vertices in this graph.
     *
     * @return the vertices in this graph
     */
    Iterable<Vertex> getVertices();

    /**
     * Gets the vertices index in this graph.
     *
     * @return the vertices index in this graph
     */
    UniqueIndex<Vertex> getVerticesIndex();

    /**
     * Returns all of edges in this graph.
     *
     * @return all of edges in this graph
     */
    Iterable<Edge> getEdges();

    /**
     * Returns the starting vertex for the specified {@link Edge}.
     *
     * @param edge   the directed edge whose source is to be returned
     * @return the source of the specified directed edge
     */
    Vertex getFrom(Edge edge);

    /**
     * Returns the ending vertex for the specified {@link Edge}.
     *
     * @param edge    the edge whose destination is to be returned
     * @return the destination of the specified edge
     */
    Vertex getTo(Edge edge);

    /**
     * Returns the edge that connects the endpoints of the specified {@link Edge} but points in the opposite
     * direction.
     *
     * @param edge the directed edge whose reverse edge is to be returned
     * @return an edge that connects from the target to the source
     */
    Edge getReverse(Edge edge);

    Iterable<Edge> getEdges(Vertex vertex);

    Iterable<Edge> getEdgesTo(Vertex vertex);

    Iterable<Edge> getEdgesFrom(Vertex vertex);

    int getEdgesFromCount(Vertex vertex);

    int getMaxEdgesCount();
}
