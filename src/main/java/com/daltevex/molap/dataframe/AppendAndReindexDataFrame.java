/*
 * Stacks any number of frames vertically and renumbers all rows as consecutive integers starting
 * at 0. A row map records the first global row of each frame so lookups find the owning frame and
 * convert to its local row. Adding a frame or any change event from a member frame clears the
 * cached row map and row index, and changes are re-announced to this frame's listeners. Columns
 * and their classes are taken from the first frame only.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class AppendAndReindexDataFrame<Row, Column, V> extends AbstractDataFrame<Integer, Column, V> {

    /**
     * Member frames in append order; this order fixes each frame's row offset.
     */
    private final List<DataFrame<Row, Column, V>> frames = new ArrayList<DataFrame<Row, Column, V>>();

    private UniqueIndex<Integer> rowIndex;

    /**
     * Maps the first global row of each frame to that frame; built lazily by getRowMap.
     */
    private NavigableMap<Integer, DataFrame<Row, Column, V>> rowMap;

    /**
     * Clears the cached row layout, since a member's row count may have changed, and forwards a
     * change event without row or column details but with the same structure flag.
     */
    private DataFrameListener<Row, Column> listener = new DataFrameListener<Row, Column>() {

        @Override
        public void dataFrameChanged(DataFrameEvent<Row, Column> event) {
            rowIndex = null;
            rowMap = null;
            notifyDataFrameChanged(new DataFrameEvent<Integer, Column>(null, null, event.isStructureChanged()));
        }
    };

    public AppendAndReindexDataFrame() {
    }

    public AppendAndReindexDataFrame(DataFrame<Row, Column, V> frame1, DataFrame<Row, Column, V> frame2) {
        add(frame1);
        add(frame2);
    }

    public AppendAndReindexDataFrame(DataFrame<Row, Column, V>... frames) {
        for (DataFrame<Row, Column, V> frame : frames) {
            add(frame);
        }
    }

    public DataFrame<Integer, Column, V> add(DataFrame<Row, Column, V> frame) {
        frame.addWeakDataFrameListener(listener);
        frames.add(frame);
        // Clearing both caches makes the next lookup include the new frame's rows.
        rowIndex = null;
        rowMap = null;
        return this;
    }

    @Override
    public Class getRowClass(Integer row) {
        return null;
    }

    @Override
    public Class getColumnClass(Column column) {
        // Needs at least one frame; an empty list throws IndexOutOfBoundsException.
        return frames.get(0).getColumnClass(column);
    }

    @Override
    public V getValueAt(Integer row, Column column) {
        // the frame holding this row starts at the greatest offset not above it
        Map.Entry<Integer, DataFrame<Row, Column, V>> entry = getRowMap().floorEntry(row);
        DataFrame<Row, Column, V> frame = entry.getValue();

        // The global row minus the frame's offset is the local address. With frames of 3 and 5
        // rows the map is {0 to A, 3 to B}, so row 4 resolves to B at address 1, and B's own row
        // key at that address is used for the lookup.
        return frame.getValueAt(frame.getRowKey(row - entry.getKey()), column);
    }

    @Override
    public Series<Column, ?> getRow(Integer row) {
        return null;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        if (rowIndex == null) {
            int rowCount = 0;
            for (DataFrame frame : frames) {
                rowCount += frame.getRowCount();
            }
            // Total rows across all frames, counted afresh from the current row counts.
            return new IntegerRangeUniqueIndex(0, rowCount - 1);
        } else {
            return rowIndex;
        }
    }

    public NavigableMap<Integer, DataFrame<Row, Column, V>> getRowMap() {
        if (rowMap == null) {
            rowMap = new TreeMap<Integer, DataFrame<Row, Column, V>>();
            int rowCount = 0;
            for (DataFrame<Row, Column, V> frame : frames) {
                // The offset is recorded before adding the frame's rows, so the first frame starts
                // at 0.
                rowMap.put(rowCount, frame);
                rowCount += frame.getRowCount();
            }
        }

        return rowMap;
    }

    @Override
    public UniqueIndex<Column> getColumnIndex() {
        return frames.get(0).getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, Column[] columns) {
        return null;
    }
}
