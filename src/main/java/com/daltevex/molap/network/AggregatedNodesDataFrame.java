/*
 * Builds a node table once, in the constructor, from a nodes frame and a links frame, and answers
 * row, column and value lookups by delegating to that result. With an active aggregation column,
 * nodes are grouped by it, then indexed and sorted by its value. With an active weight column,
 * summed outgoing and incoming link weights per node are joined in, plus their total as a derived
 * column. The weight and aggregation selections are read only in the constructor.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.CombinedDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.SingleSortKey;
import com.daltevex.molap.dataframe.SortOrder;
import com.daltevex.molap.dataframe.WrappedDataFrame;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

public class AggregatedNodesDataFrame<Node, Link, Column, Value> extends AbstractDataFrame<Node, Column, Value> {

    private final NodesDataFrame nodes;

    private final LinksDataFrame links;

    private final SingleSelection<Column> weight;

    private final MutableSingleSelection<Column> aggregateBy;

    private DataFrame<Node, Column, Value> dataFrame;

    public AggregatedNodesDataFrame(NodesDataFrame<Node, Column, Value> nodes, LinksDataFrame<Node, Link, Column, Value> links, SingleSelection<Column> weight, MutableSingleSelection<Column> aggregateBy) {
        this.nodes = nodes;
        this.links = links;
        this.weight = weight;
        this.aggregateBy = aggregateBy;

        // Nodes
        if (this.aggregateBy.isActive()) {
            // When the nodes have a Point column, its centroid is kept for each group under the
            // same name. Otherwise the aggregation is given no aggregations.
            if (this.nodes.getColumnIndex().contains("Point")) {
                dataFrame = this.nodes.aggregate(true, new Aggregation[]{this.nodes.getCentroid("Point").as("Point")}).
                        drillDown(this.aggregateBy.getSelected()).
                        reindexRowsUsingColumn((String) this.aggregateBy.getSelected());
            } else {
                dataFrame = this.nodes.aggregate(true, new Aggregation[0]).
                        drillDown(this.aggregateBy.getSelected()).
                        reindexRowsUsingColumn((String) this.aggregateBy.getSelected());
            }

            dataFrame = dataFrame.orderRows(new SingleSortKey<Column>(this.aggregateBy.getSelected(), SortOrder.ASCENDING));
        } else {
            dataFrame = this.nodes;
        }

        // Each flow frame sums the weight column over links grouped by From or To, reindexes rows
        // by that column's value and then drops it. What remains is a column named "-> " or "<- "
        // followed by the weight column.
        if (this.weight.isActive()) {
            // out-flow
            final DataFrame outFlow = this.links.
                    aggregate(true, new Aggregation[]{this.links.getSum(this.weight.getSelected()).as("-> " + this.weight.getSelected())}).
                    drillDown("From").
                    reindexRowsUsingColumnDefault(true, "From").
                    removeColumns(new String[]{"From"});

            // in-flow
            final DataFrame inFlow = this.links.
                    aggregate(true, new Aggregation[]{this.links.getSum(this.weight.getSelected()).as("<- " + this.weight.getSelected())}).
                    drillDown("To").
                    reindexRowsUsingColumnDefault(true, "To").
                    removeColumns(new String[]{"To"});

            // joined data frame
            dataFrame = new CombinedDataFrame<Node, Column, Value>(dataFrame, outFlow, new CombinedDataFrame.LeftSemiJoinCombinedRecipe<Node, Column>());
            // Both joins use a left semi-join recipe with the node frame on the left. The in-flow
            // join runs on the result of the out-flow join.
            dataFrame = new CombinedDataFrame<Node, Column, Value>(dataFrame, inFlow, new CombinedDataFrame.LeftSemiJoinCombinedRecipe<Node, Column>());

            // add derived columns
            final WrappedDataFrame<Node, Column, Value> wrappedData = new WrappedDataFrame<Node, Column, Value>(dataFrame);
            wrappedData.addOriginalColumns();
            // The derived column takes the weight column's own name and is the sum of the out-flow
            // and in-flow columns.
            wrappedData.addDerivedColumn(new WrappedDataFrame.SumColumn<Node, Column, Value>(this.weight.getSelected(), (Column) ("-> " + this.weight.getSelected()), (Column) ("<- " + this.weight.getSelected())));

            dataFrame = wrappedData;
        }
        notifyDataFrameChanged(new DataFrameEvent<Node, Column>(null, null, true));
    }

    public Class getRowClass(Node node) {
        return dataFrame.getRowClass(node);
    }

    public Class getColumnClass(Column column) {
        return dataFrame.getColumnClass(column);
    }

    public Value getValueAt(Node node, Column column) {
        return dataFrame.getValueAt(node, column);
    }

    public DataFrame join(Series series, Column[] columns) {
        return null;
    }

    public Series<Column, ?> getRow(Node node) {
        return null;
    }

    public UniqueIndex<Node> getRowIndex() {
        return dataFrame.getRowIndex();
    }

    public UniqueIndex<Column> getColumnIndex() {
        return dataFrame.getColumnIndex();
    }
}
