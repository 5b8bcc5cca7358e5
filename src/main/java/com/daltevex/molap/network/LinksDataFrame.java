/*
 * Presents the raw link rows as an aggregated frame keyed by From and To. buildAggregatedDataFrame
 * wraps the raw frame, adds derived From and To columns whose values come from getFrom and getTo,
 * and adds the weight column when one is selected. It then sums the weight, drills down by From
 * and To, and reindexes by that pair. The result replaces aggregatedDataFrame and listeners are
 * notified. The read methods delegate to the aggregate built last. When an aggregate-by column is
 * selected, endpoints are replaced by that node attribute, so nodes sharing a value merge into one
 * endpoint.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.WrappedDataFrame;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

public class LinksDataFrame<Node, Link, Column, Value> extends AbstractDataFrame<Link, Column, Value> {

    /**
     * Node attributes, looked up by raw endpoint value. They are read only while an aggregate-by
     * column is active.
     */
    private DataFrame<Node, Column, Value> indexedNodesDataFrame;
    private DataFrame<Link, Column, Value> rawLinkDataFrame;

    /**
     * Selections for the raw link frame's source, target and weight columns and for the node
     * frame's grouping column. Their current state is read on every rebuild and on every getFrom
     * or getTo call.
     */
    private SingleSelection<Column> fromSelection;
    private SingleSelection<Column> toSelection;
    private SingleSelection<Column> weightSelection;
    private SingleSelection<Column> aggregateBySelection;

    /**
     * The aggregate that all read methods delegate to. Each rebuild replaces it wholesale.
     */
    private DataFrame<Link, Column, Value> aggregatedDataFrame;

    public LinksDataFrame(DataFrame<Node, Column, Value> indexedNodesDataFrame,
                          DataFrame<Link, Column, Value> rawLinkDataFrame,
                          SingleSelection<Column> fromSelection,
                          SingleSelection<Column> toSelection,
                          SingleSelection<Column> weightSelection,
                          MutableSingleSelection<Column> aggregateBySelection) {

        this.indexedNodesDataFrame = indexedNodesDataFrame;
        this.rawLinkDataFrame = rawLinkDataFrame;
        this.fromSelection = fromSelection;
        this.toSelection = toSelection;
        this.weightSelection = weightSelection;
        this.aggregateBySelection = aggregateBySelection;

        // Built eagerly so delegation works right after construction. All selections must
        // therefore be set before this call.
        buildAggregatedDataFrame();
    }

    @Override
    public Class getRowClass(Link row) {
        return aggregatedDataFrame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(Column column) {
        return aggregatedDataFrame.getColumnClass(column);
    }

    @Override
    public Value getValueAt(Link row, Column column) {
        return aggregatedDataFrame.getValueAt(row, column);
    }

    @Override
    public Series<Column, ?> getRow(Link column) {
        return null;
    }

    @Override
    public UniqueIndex<Link> getRowIndex() {
        return aggregatedDataFrame.getRowIndex();
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        return aggregatedDataFrame.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }

    /**
     * Rebuilds the aggregate on any selection change event it receives, whichever selection sent
     * it.
     */
    private SingleSelectionListener<Column> selectionListener = new SingleSelectionListener<Column>() {
        @Override
        public final void selectionChanged(SingleSelectionEvent<Column> e) {
            buildAggregatedDataFrame();
        }
    };

    private void buildAggregatedDataFrame() {
        WrappedDataFrame weightedEdgesDataFrame = new WrappedDataFrame<>(rawLinkDataFrame);

        // The derived From column. Its key is the string From cast to Column, which is unchecked
        // under erasure. Its type follows the grouping column when one is active, and otherwise
        // the raw source column.
        weightedEdgesDataFrame.addDerivedColumn(new WrappedDataFrame.Column<Link, Column, Value>() {
            @Override
            public final Column getKey() {
                return (Column) "From";
            }

            @Override
            public final Class getType(WrappedDataFrame<Link, Column, Value> dataFrame) {
                if (aggregateBySelection.isActive()) {
                    return indexedNodesDataFrame.getColumnClass(aggregateBySelection.getSelected());
                } else {
                    return rawLinkDataFrame.getColumnClass(fromSelection.getSelected());
                }
            }

            @Override
            public final String getColumnName() {
                return "From";
            }

            @Override
            public final Value getValue(WrappedDataFrame<Link, Column, Value> dataFrame, Link row) {
                // Values go through getFrom, so grouping applies before aggregation.
                return (Value) getFrom(row);
            }

            @Override
            public final void addColumnListener(WrappedDataFrame.ColumnListener<Link, Column, Value> columnListener) {

            }

            @Override
            public final void removeColumnListener(WrappedDataFrame.ColumnListener<Link, Column, Value> columnListener) {

            }
        });

        // Mirrors the From column for the target endpoint, using toSelection and getTo.
        weightedEdgesDataFrame.addDerivedColumn(new WrappedDataFrame.Column<Link, Column, Value>() {
            @Override
            public final Column getKey() {
                return (Column) "To";
            }

            @Override
            public final Class getType(WrappedDataFrame<Link, Column, Value> dataFrame) {
                if (aggregateBySelection.isActive()) {
                    return indexedNodesDataFrame.getColumnClass(aggregateBySelection.getSelected());
                } else {
                    return rawLinkDataFrame.getColumnClass(toSelection.getSelected());
                }
            }

            @Override
            public final String getColumnName() {
                return "To";
            }

            @Override
            public final Value getValue(WrappedDataFrame<Link, Column, Value> dataFrame, Link row) {
                return (Value) getTo(row);
            }

            @Override
            public final void addColumnListener(WrappedDataFrame.ColumnListener<Link, Column, Value> columnListener) {

            }

            @Override
            public final void removeColumnListener(WrappedDataFrame.ColumnListener<Link, Column, Value> columnListener) {

            }
        });

        // The weight column is carried over only when it is selected. Without it, no aggregation
        // is requested.
        if (weightSelection.isActive()) {
            weightedEdgesDataFrame.addOriginalColumn(weightSelection.getSelected());
        }

        // The sum is named after the selected weight column.
        Aggregation[] aggregations = (weightSelection.isActive())
                ? new Aggregation[]{weightedEdgesDataFrame.getSum(weightSelection.getSelected()).as(weightSelection.getSelected().toString())}
                : new Aggregation[0];

        aggregatedDataFrame = weightedEdgesDataFrame
                .aggregate(true, aggregations)
                .drillDown("From", "To");
        // The rows are reindexed by the From and To columns before the result replaces the
        // previous aggregate.
        aggregatedDataFrame = (DataFrame<Link, Column, Value>) aggregatedDataFrame.reindexRowsDefault(true, (Column) "From", (Column) "To");

        // Fired after aggregatedDataFrame is replaced, so listeners that read back see the new
        // rows.
        notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
    }

    public Node getFrom(Link edge) {
        // With grouping active, the raw source value is used as a row key into the node frame and
        // that row's grouping value is returned. If nodes A and B both have region R there, links
        // from A and from B both report R.
        if (aggregateBySelection.isActive()) {
            Object value = rawLinkDataFrame.getValueAt(edge, fromSelection.getSelected());
            return (Node) indexedNodesDataFrame.getValueAt((Node) value, aggregateBySelection.getSelected());
        } else {
            return (Node) rawLinkDataFrame.getValueAt(edge, fromSelection.getSelected());
        }
    }

    public Node getTo(Link edge) {
        // Same lookup as getFrom, applied to the target column.
        if (aggregateBySelection.isActive()) {
            Object value = rawLinkDataFrame.getValueAt(edge, toSelection.getSelected());
            return (Node) indexedNodesDataFrame.getValueAt((Node) value, aggregateBySelection.getSelected());
        } else {
            return (Node) rawLinkDataFrame.getValueAt(edge, toSelection.getSelected());
        }
    }

}
