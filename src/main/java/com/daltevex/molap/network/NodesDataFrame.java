/*
 * Presents a network's node set as a data frame that other frames can be built on. With no
 * provided frame, it has one column keyed "Node", each cell holds its own row's node key, and the
 * rows come from the index passed to setRowIndex. Once setProvidedDataFrame supplies a frame,
 * column classes, cell values and both indexes are read from that frame instead. Each setter
 * compares references and notifies listeners only when the value really changes.
 */
package com.daltevex.molap.network;

import com.daltevex.common.selection.SingleSelection;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

public class NodesDataFrame<Node, Column, Value> extends AbstractDataFrame<Node, Column, Value> {

    private final SingleSelection<Column> idSelection;

    private DataFrame<Node, Column, Value> providedFrame = null;

    private UniqueIndex<Node> providedRowIndex;

    /**
     * Used only while no frame is provided; its single key, the string "Node", is cast to Column
     * unchecked.
     */
    private UniqueIndex<Column> defaultColumnIndex = new DefaultUniqueIndex<>((Column) "Node");

    public NodesDataFrame(SingleSelection<Column> id) {
        this.idSelection = id;
    }

    @Override
    public Class getRowClass(Node node) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(Column column) {
        if (providedFrame != null) {
            return providedFrame.getColumnClass(column);
        }

        return Object.class;
    }

    @Override
    public Value getValueAt(Node nodeKey, Column columnKey) {
        if (providedFrame != null) {
            return providedFrame.getValueAt(nodeKey, columnKey);
        }

        // With no provided frame, every column yields the node key itself, cast to Value, so the
        // lone "Node" column lists the nodes.
        return (Value)nodeKey;
    }

    @Override
    public Series<Column, ?> getRow(Node nodeKey) {
        return null;
    }

    @Override
    public UniqueIndex<Node> getRowIndex() {
        // A provided frame's row index takes precedence, so providedRowIndex is only visible while
        // providedFrame is null.
        if (providedFrame != null) {
            return providedFrame.getRowIndex();
        }

        return providedRowIndex;
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        if (providedFrame != null) {
            return providedFrame.getColumnIndex();
        }

        return defaultColumnIndex;
    }

    @Override
    public DataFrame join(Series other, Column[] columnKeys) {
        return null;
    }

    public void setProvidedDataFrame(DataFrame<Node, Column, Value> providedDataFrame) {
        // Reference comparison: passing the frame already held, or null twice, fires no event.
        if (providedFrame != providedDataFrame) {
            System.err.println("setProvidedDataFrame " + providedDataFrame);
            providedFrame = providedDataFrame;

            notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
        }
    }

    public void setRowIndex(UniqueIndex<Node> rowIndex) {
        if (providedRowIndex != rowIndex) {
            providedRowIndex = rowIndex;

            // Without a provided frame no event is sent here, so listeners are not told about a
            // row index change made in that state.
            if (providedFrame != null) {
                notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
            }
        }
    }
}
