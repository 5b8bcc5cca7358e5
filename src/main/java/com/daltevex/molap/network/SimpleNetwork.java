/*
 * Builds a graph from a data frame whose rows are links, keeping adjacency lists for fast
 * neighbour lookups. Each constructor stores the column and flag selections, registers listeners
 * and calls rebuild, which is also rerun whenever the links frame or, in the full constructor, any
 * selection changes. rebuild recomputes the nodes frame, a fresh links frame, the per-node link
 * maps, the sorted node index and the aggregated nodes frame, then repoints two delegating views
 * and notifies network listeners. The query methods read the maps and frames from the latest
 * rebuild, so their results only reflect changes once a rebuild has run.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.common.selection.SingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;
import com.daltevex.molap.aggregates.cube.DistributiveStatistics;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;
import com.daltevex.molap.dataframe.DelegatedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.utils.UniversalComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SimpleNetwork<Node, Link, Column, Value> extends AbstractNetwork<Node, Link, Column, Value> {

    private final NodesDataFrame<Node, Column, Value> nodesFrame;

    private DataFrame<Link, Column, Value> linkFrame;

    private DataFrame<Node, Column, Value> providedNodesDataFrame;

    private MutableSingleSelection<Column> idSelection;

    private SingleSelection<Column> fromSelection;

    private SingleSelection<Column> toSelection;

    private SingleSelection<Column> weightSelection;

    private MutableSingleSelection<Column> aggregateBySelection;

    private final SingleSelection<Boolean> directedSelection;

    private final SingleSelection<Boolean> loopsSelection;

    /**
     * Each map goes from a node to the links that leave it, enter it, or touch it, as of the last
     * rebuild.
     */
    private Map<Node, List<Link>> edgesFromByNode;

    private Map<Node, List<Link>> edgesToByNode;

    private Map<Node, List<Link>> edgesByNode;

    /**
     * Largest number of links entering any single node; 0 when there are no links.
     */
    private int maxEdgesCount;


//region data
    private DelegatedDataFrame<Node, Column, Value> nodesView = new DelegatedDataFrame<>();

    /**
     * Callers get these views, not the frames, so a reference they hold follows each rebuild's new
     * frames through setDelegate.
     */
    private DelegatedDataFrame<Link, Column, Value> linksView = new DelegatedDataFrame<>();

    private LinksDataFrame<Node, Link, Column, Value> linksFrame;

    private AggregatedNodesDataFrame<Node, Link, Column, Value>  aggregatedNodesFrame;
//endregion

//region listeners
    private final DataFrameListener<Link, Column> dataFrameListener = new DataFrameListener<Link, Column>() {
        @Override
        public final void dataFrameChanged(DataFrameEvent<Link, Column> dataFrameEvent) {
            rebuild();
        }
    };

    private final DataFrameListener<Link, Column> otherDataFrameListener = new DataFrameListener<Link, Column>() {
        @Override
        public final void dataFrameChanged(DataFrameEvent<Link, Column> dataFrameEvent) {
            rebuild();
        }
    };

//endregion

    /**
     * Constructs a network that enumerates the nodes as they appear in the data frame. The columns named "From"
     * and "To" are used for the edges if present, otherwise the first and second columns.
     */
    public SimpleNetwork(DataFrame<Link, Column, Value> dataFrame) {
        this.idSelection = new SimpleSingleSelection<>();
        this.nodesFrame = new NodesDataFrame(idSelection);
        this.linkFrame = dataFrame;
        // Without columns named "From" and "To", the endpoints fall back to the keys at positions
        // 0 and 1 of the column index.
        if (dataFrame.getColumnIndex().contains(((Column)"From"))) {
            this.fromSelection = (SingleSelection) new SimpleSingleSelection("From");
        } else {
            this.fromSelection = new SimpleSingleSelection<>(dataFrame.getColumnIndex().getKey(0));
        }

        if (dataFrame.getColumnIndex().contains(((Column)"To"))) {
            this.toSelection = (SingleSelection) new SimpleSingleSelection("To");
        } else {
            this.toSelection = new SimpleSingleSelection<>(dataFrame.getColumnIndex().getKey(1));
        }

        this.weightSelection = new SimpleSingleSelection<>(); // Using equal weights
        this.aggregateBySelection = new SimpleSingleSelection<>(); // No aggregation
        this.directedSelection = new SimpleSingleSelection<>(true);
        this.loopsSelection = new SimpleSingleSelection<>(true);

        // This constructor registers no listener on its selections, so only changes to the data
        // frame trigger a rebuild.
        dataFrame.addDataFrameListener(dataFrameListener);
        rebuild();
    }

    /**
     * Constructs a network which specifies the edges by the column keys from and to.
     */
    public SimpleNetwork(DataFrame<Link, Column, Value> dataFrame, Column from, Column to) {
        this(dataFrame,
                null,
                new SimpleSingleSelection<>(from),
                new SimpleSingleSelection<>(from),
                new SimpleSingleSelection<>(to),
                new SimpleSingleSelection<>(null),
                new SimpleSingleSelection<>(null),
                new SimpleSingleSelection<>(true),
                new SimpleSingleSelection<>(true));
    }

    /**
     * Constructs a network that allows setting the nodes using an <code>DataFrame</code> for the node set.
     */
    public SimpleNetwork(DataFrame<Link, Column, Value> dataFrame,
                         DataFrame<Node, Column, Value> providedNodesDataFrame,
                         MutableSingleSelection<Column> id,
                         SingleSelection<Column> from,
                         SingleSelection<Column> to,
                         SingleSelection<Column> weight,
                         MutableSingleSelection<Column> aggregateBy,
                         SingleSelection<Boolean> directed,
                         SingleSelection<Boolean> loops) {
        this.nodesFrame = new NodesDataFrame(id);
        this.linkFrame = dataFrame;
        this.providedNodesDataFrame = providedNodesDataFrame;
        this.idSelection = id;

        // A missing id column, or one the provided nodes frame lacks, is replaced by that frame's
        // first column before the first rebuild.
        if (this.providedNodesDataFrame != null) {
            if (id.getSelected() == null || !providedNodesDataFrame.getColumnIndex().contains(id.getSelected())) {
                id.setSelected(providedNodesDataFrame.getColumnKey(0));
            }
        }

        this.fromSelection = from;
        this.toSelection = to;
        this.weightSelection = weight;
        this.aggregateBySelection = aggregateBy;
        this.directedSelection = directed;
        this.loopsSelection = loops;

        // Every listener below runs a full rebuild, so any selection change recomputes all maps
        // and frames.
        dataFrame.addDataFrameListener(dataFrameListener);
        from.addSingleSelectionListener(new SingleSelectionListener<Column>() {
            public final void selectionChanged(SingleSelectionEvent<Column> event) {
                rebuild();
            }
        });

        to.addSingleSelectionListener(new SingleSelectionListener<Column>() {
            public final void selectionChanged(SingleSelectionEvent<Column> event) {
                rebuild();
            }
        });

        weight.addSingleSelectionListener(new SingleSelectionListener<Column>() {
            public final void selectionChanged(SingleSelectionEvent<Column> event) {
                rebuild();
            }
        });

        aggregateBy.addSingleSelectionListener(new SingleSelectionListener<Column>() {
            public final void selectionChanged(SingleSelectionEvent<Column> event) {
                rebuild();
            }
        });

        directed.addSingleSelectionListener(new SingleSelectionListener<Boolean>() {
            @Override
            public void selectionChanged(SingleSelectionEvent<Boolean> event) {
                rebuild();
            }
        });

        loops.addSingleSelectionListener(new SingleSelectionListener<Boolean>() {
            @Override
            public void selectionChanged(SingleSelectionEvent<Boolean> event) {
                rebuild();
            }
        });

        rebuild();
    }

    /**
     * Order matters: nodesFrame gets its provided frame before the new LinksDataFrame is built
     * from it, the maps are filled before the node index is set, and the aggregated frame and
     * views are replaced last, just before listeners are notified.
     */
    private void rebuild() {
        if (providedNodesDataFrame != null) {
            if (idSelection.getSelected() == null || !providedNodesDataFrame.getColumnIndex().contains(idSelection.getSelected())) {
                idSelection.setSelected(providedNodesDataFrame.getColumnKey(0));
            }
            // The provided frame is passed through reindexRowsUsingColumn with the selected id
            // column before nodesFrame receives it.
            DataFrame pivoted = providedNodesDataFrame.reindexRowsUsingColumn(idSelection.getSelected());
            nodesFrame.setProvidedDataFrame(pivoted);
        } else {
            nodesFrame.setProvidedDataFrame(null);
        }

        linksFrame = new LinksDataFrame<>(nodesFrame,
                linkFrame,
                fromSelection,
                toSelection,
                weightSelection,
                aggregateBySelection);

        // LinkedHashMaps keep nodes in first-seen order within each map, and nodes gathers every
        // link endpoint exactly once before sorting.
        List nodes = new ArrayList();
        Map<Node, List<Link>> edgesToByNode = new LinkedHashMap<>();
        Map<Node, List<Link>> edgesFromByNode = new LinkedHashMap<>();
        Map<Node, List<Link>> edgesByNode = new LinkedHashMap<>();

        for (Link link : linksFrame.rows()) {
            Node from = getFrom(link);
            Node to = getTo(link);

            // loopsSelection must hold a non-null Boolean, since it is unboxed here; with loops
            // off, a node seen only in self-loops never enters the node list.
            if (!loopsSelection.getSelected() && Objects.equals(from, to)) {
                continue;
            }

            List<Link> edgesFrom;
            if (edgesFromByNode.containsKey(from)) {
                edgesFrom = edgesFromByNode.get(from);
            } else {
                edgesFrom = new ArrayList<>();
                edgesFromByNode.put(from, edgesFrom);
                // A node is added only when it first appears as a source or a target. With links
                // A→B then B→A, A and B are added by the first link, and the second adds nothing
                // because B is already a target and A already a source.
                if (!edgesToByNode.containsKey(from)) {
                    nodes.add(from);
                }
            }
            edgesFrom.add(link);

            List<Link> edgesTo;
            if (edgesToByNode.containsKey(to)) {
                edgesTo = edgesToByNode.get(to);
            } else {
                edgesTo = new ArrayList<>();
                edgesToByNode.put(to, edgesTo);
                if (!edgesFromByNode.containsKey(to)) {
                    nodes.add(to);
                }
            }
            edgesTo.add(link);

            // edgesByNode always lists a link under its source node.
            List<Link> edges;
            if (edgesByNode.containsKey(from)) {
                edges = edgesByNode.get(from);
            } else {
                edges = new ArrayList<>();
                edgesByNode.put(from, edges);
            }
            edges.add(link);

            Link reverseLink = getReverse(link);
            // If the row index also holds the key (to, from), the reverse link will list itself
            // under this link's target, so this link is recorded only under its source. Otherwise
            // it is listed under both ends, which for a self-loop means twice under the same node.
            if (!linksFrame.getRowIndex().contains(reverseLink)) { // avoid adding twice in undirected networks
                if (edgesByNode.containsKey(to)) {
                    edges = edgesByNode.get(to);
                } else {
                    edges = new ArrayList<>();
                    edgesByNode.put(to, edges);
                }
                edges.add(link);
            }
        }

        // Counts in-degree only. If node B is the target of three links and no node has more,
        // maxEdgesCount is 3.
        maxEdgesCount = 0;
        for (List<Link> edge : edgesToByNode.values()) {
            maxEdgesCount = Math.max(edge.size(), maxEdgesCount);
        }

        // The node index is sorted with UniversalComparator, so node order does not depend on the
        // order of the link rows.
        Collections.sort(nodes, new UniversalComparator());
        final UniqueIndex<Node> nodesIndex = new DefaultUniqueIndex(nodes);

        this.edgesToByNode = edgesToByNode;
        this.edgesFromByNode = edgesFromByNode;
        this.edgesByNode = edgesByNode;

        // The fresh index reaches nodesFrame after all maps are assigned, so listeners that
        // nodesFrame notifies see consistent adjacency data.
        nodesFrame.setRowIndex(nodesIndex);

        // A new aggregated frame is built from the updated nodesFrame and links frame on each
        // rebuild, then both views are switched to the new frames.
        aggregatedNodesFrame = new AggregatedNodesDataFrame<>(nodesFrame, linksFrame, weightSelection, aggregateBySelection);
        linksView.setDelegate(linksFrame);
        nodesView.setDelegate(aggregatedNodesFrame);
        notifyNetworkChanged();
    }

    @Override
    public DataFrame<Node, Column, Value> getNodesDataFrame() {
        return nodesView;
    }

    /**
     * Provides the nodes for the <code>DataFrame</code>, which makes it easier to encode
     * additional values and attributes.
     */
    @Override
    public void setProvidedNodesDataFrame(DataFrame<Node, Column, Value> providedNodesDataFrame) {
        this.providedNodesDataFrame = providedNodesDataFrame;
        rebuild();
    }

    @Override
    public DataFrame<Link, Column, Value> getLinksDataFrame() {
        return linksView;
    }

    @Override
    public int getVerticesCount() {
        // The vertex count comes from the aggregated nodes frame, not from the node list built
        // during rebuild.
        return aggregatedNodesFrame.getRowCount();
    }

    @Override
    public Iterable<Node> getVertices() {
        return aggregatedNodesFrame.rows();
    }

    @Override
    public UniqueIndex<Node> getVerticesIndex() {
        return aggregatedNodesFrame.getRowIndex();
    }

    @Override
    public Iterable<Link> getEdges() {
        // Returns every row of the links frame, including self-loops that the adjacency maps skip
        // when loops are off.
        return linksFrame.rows();
    }

    @Override
    public Node getFrom(Link edge) {
        // Reads the column keyed "From" of the links frame, whatever column fromSelection names;
        // getTo does the same with "To".
        return (Node) linksFrame.getValueAt(edge, (Column) "From");
    }

    @Override
    public Node getTo(Link edge) {
        return (Node) linksFrame.getValueAt(edge, (Column) "To");
    }

    @Override
    public Link getReverse(Link edge) {
        // The reverse key is a MultiKey of (to, from); rebuild uses it to test whether the
        // opposite link exists.
        return (Link)new MultiKey(getTo(edge), getFrom(edge));
    }

    @Override
    public Value getWeight(Link link) {
        // When the weight selection is inactive, every link weighs the boxed Integer 1, cast to
        // Value.
        if (weightSelection.isActive()) {
            if (directedSelection.getSelected()) {
                return linksFrame.getValueAt(link, weightSelection.getSelected());
            } else {
                return linksFrame.getValueAt(link, weightSelection.getSelected());
            }
        } else {
            return (Value)(Number)1;
        }
    }

    @Override
    public Iterable<Link> getEdges(Node node) {
        // Unknown nodes get an immutable empty list; known nodes get the list stored in the map
        // itself, not a copy.
        return edgesByNode.getOrDefault(node, Collections.EMPTY_LIST);
    }

    @Override
    public Iterable<Link> getEdgesTo(Node to) {
        return edgesToByNode.getOrDefault(to, Collections.EMPTY_LIST);
    }

    @Override
    public Iterable<Link> getEdgesFrom(Node from) {
        return edgesFromByNode.getOrDefault(from, Collections.EMPTY_LIST);
    }

    @Override
    public int getEdgesFromCount(Node from) {
        return edgesFromByNode.getOrDefault(from, Collections.EMPTY_LIST).size();
    }

    @Override
    public int getMaxEdgesCount() {
        return maxEdgesCount;
    }

    @Override
    public boolean isAdjacentNode(Node node, Node nodeToAlign) {
        // Only links leaving node are checked, so adjacency here is directional, and the cost
        // grows with node's out-degree.
        for (Link link : edgesFromByNode.getOrDefault(node, Collections.<Link>emptyList())) {
            if (Objects.equals(getTo(link), nodeToAlign)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SingleSelection<Column> getIdSelection() {
        return idSelection;
    }

    @Override
    public SingleSelection<Column> getFromSelection() {
        return fromSelection;
    }

    @Override
    public SingleSelection<Column> getToSelection() {
        return toSelection;
    }

    @Override
    public SingleSelection<Column> getWeightSelection() {
        return weightSelection;
    }

    @Override
    public SingleSelection<Boolean> getDirectedSelection() {
        return directedSelection;
    }

    @Override
    public DistributiveStatistics getWeightDistributiveStatistics() {
        if (getWeightSelection().isActive()) {
            // Statistics come from the selected weight column of the aggregated nodes frame; with
            // the weight selection inactive an IllegalStateException is thrown instead.
            return new DistributiveStatistics(aggregatedNodesFrame.getColumn(getWeightSelection().getSelected()));
        } else {
            throw new IllegalStateException();
        }
    }
}
