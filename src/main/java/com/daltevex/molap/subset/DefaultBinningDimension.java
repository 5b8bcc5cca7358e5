/*
 * Assigns each row of the unfiltered data frame to one bin through a replaceable single-bin
 * strategy, and keeps per-bin tallies of the rows that other dimensions filter out and of the
 * selected rows. materializeIndex scans every row once to build the bin-to-row-positions index and
 * the selected counts. reduce then receives the other dimensions' active indices and updates
 * filterCounts and every cached group by the difference from its previous call. A listener on the
 * selection adjusts selectedCounts as rows change state. Replacing the strategy resets the filter
 * first, then marks the dimension dirty and notifies listeners.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.SelectionEvent;
import com.daltevex.common.selection.SelectionListener;
import com.daltevex.molap.colection.Lists;
import com.daltevex.molap.colection.Maps;
import com.daltevex.utils.RandomAccessIterables;

import gnu.trove.list.TIntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultBinningDimension<Row, Column, Value, Bin> extends AbstractBinningDimension<Row, Column, Value, Bin> implements CategoricalDimension<Row, Column, Bin> {

    private final Column column;
    /**
     * When null, rowToBin yields null, and reduce, materializeIndex and the selection listener
     * skip all work.
     */
    private SingleBinningStrategy<Row, Bin> binningStrategy;

    public DefaultBinningDimension(final SubsetDataFrame<Row, Column, Value> dataFrame, final Column column, final FilteringCallback<Row> filteringCallback, final MutableSelection<Row> selection, final SingleBinningStrategy<Row, Bin> binningStrategy) {
        super(dataFrame, filteringCallback, selection, Operation.Or);
        this.column = column;
        // The field starts null, so a null argument matches it and the switch is skipped entirely;
        // a non-null one goes through the full reset-and-notify path.
        setBinningStrategy(binningStrategy);

        // The listener field is already set here because instance field initializers run right
        // after the super call. With no selection, selectedCounts stays empty.
        if (selection != null) {
            selection.addSelectionListener(selectionListener);
        }
    }

    @Override
    public String getName() {
        return column.toString();
    }

    @Override
    public boolean containsBin(final Bin value) {
        // materializeIndex fills the index keys with exactly the bins that received at least one
        // binnable row.
        return getIndex().containsKey(value);
    }

    @Override
    public Bin getBin(final Row aRow) {
        return rowToBin(aRow);
    }

    @Override
    public Iterable<Bin> getBins(final Row row) {
        final Bin bin = rowToBin(row);
        // A null bin gives a null iterable rather than an empty one, so callers must check for
        // null.
        return bin != null ? Collections.singletonList(bin) : null;
    }

    protected Bin rowToBin(final Row aRow) {
        return binningStrategy != null ? binningStrategy.rowToBin(aRow) : null;
    }

    @Override
    public void setBinningStrategy(SingleBinningStrategy<Row, Bin> binningStrategy) {
        // The comparison is by identity, so passing the current instance again changes nothing and
        // fires no event.
        if (this.binningStrategy != binningStrategy) {
            // Reset the filter immediately before switching strategies.
            updateFilterImmediately = true;
            filterAll();

            // The new strategy is installed only after the reset, so the reset runs against the
            // bins of the old strategy.
            this.binningStrategy = binningStrategy;
            markDirty();
            updateFilterImmediately = false;

            // Both row iterables are null because this change is not described by a row-level
            // difference.
            notifyDimensionChanged(new DimensionEvent<>(this, null, null));
        }
    }

    @Override
    public SingleBinningStrategy<Row, Bin> getBinningStrategy() {
        return binningStrategy;
    }

    @Override
    public synchronized void reduce(final int[] otherActiveIndices) {
        if (binningStrategy != null) {
            final int[] previousIndices = this.otherActiveIndices;
            final int[] currentIndices = otherActiveIndices;
            this.otherActiveIndices = otherActiveIndices;

            if (otherActiveIndices != null) {
                // Incrementally maintain filterCounts
                final int[] filtered = dataFrame.computeFiltered(previousIndices, currentIndices);
                final int[] unfiltered = dataFrame.computeUnfiltered(previousIndices, currentIndices);

                // Newly filtered rows: count them in filterCounts and remove them from the groups
                // Rows newly filtered out by the other dimensions
                for (final Row aRow : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), filtered)) {
                    if (binningStrategy.isBinnable(aRow)) {
                        final Bin aBin = rowToBin(aRow);
                        filterCounts.adjustOrPutValue(aBin, 1, 1);

                        // Remove index for group
                        if (groups != null) {
                            for (final Group group : groups.values()) {
                                group.remove(aBin, aRow);
                            }
                        }
                        assert(filterCounts.get(aBin) >= 0);
                        // The filtered count of a bin can never exceed the number of rows in that
                        // bin. This is checked only when assertions are enabled.
                        assert(filterCounts.get(aBin) <= getDensity(aBin)): "filterCount(" + aBin + ") > getDensity(" + aBin + ") for " + getName();
                    }
                }

                // Newly unfiltered rows: uncount them in filterCounts and add them back to the groups
                // Rows no longer filtered out by the other dimensions
                for (final Row aRow : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), unfiltered)) {
                    if (binningStrategy.isBinnable(aRow)) {
                        final Bin aBin = rowToBin(aRow);
                        // Entries are removed instead of dropping to zero, so the map never holds
                        // zero counts. For example, a bin at 2 goes to 1, and a bin at 1 is
                        // removed.
                        if (filterCounts.get(aBin) > 1) {
                            filterCounts.adjustValue(aBin, -1);
                        } else {
                            filterCounts.remove(aBin);
                        }
                        // Add index for group
                        if (groups != null) {
                            for (final Group group : groups.values()) {
                                group.add(aBin, aRow);
                            }
                        }
                        assert(filterCounts.get(aBin) >= 0);
                        assert(filterCounts.get(aBin) <= getDensity(aBin)): "filterCount(" + aBin + ") > getDensity(" + aBin + ") for " + getName();
                    }
                }

                // The active state is updated only after all counts and groups are adjusted, and
                // listeners are notified last.
                updateActive();
                notifyDimensionChanged(new DimensionEvent<>(
                        this,
                        new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), filtered),
                        new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), unfiltered)));
            } else {
                filterCounts.clear();
                if (groups != null) {
                    for (Group group : groups.values()) {
                        group.reset();
                    }
                }

                updateActive();
                // The differences are wrapped in suppliers rather than computed here. The
                // suppliers capture this call's two arrays, so a later reduce does not change what
                // they return.
                notifyDimensionChanged(new DimensionEvent<>(
                        this,
                        new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), new AbstractDimension.IndicesSupplier() {
                            @Override
                            public int[] get() {
                                return dataFrame.computeFiltered(previousIndices, currentIndices);
                            }
                        }),
                        new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                            @Override
                            public int[] get() {
                                return dataFrame.computeUnfiltered(previousIndices, currentIndices);
                            }
                        })));
            }
        }
    }

    @Override
    public Group getGroup(final Reducer<Row, Bin> reducer) {
        if (groups == null) {
            groups = new HashMap<>();
        } else if (groups.containsKey(reducer)) {
            return groups.get(reducer);
        }

        // The new group is built from every binnable row, ignoring the current filtering.
        final Group group = new DefaultGroup<>(getBins().size(), reducer, dataFrame.getUnfilteredDataFrame(), binningStrategy);
        groups.put(reducer, group);
        // the rows that the other dimensions already filter out do not count
        if (otherActiveIndices != null) {
            // Comparing against no filtering at all yields every row the other dimensions
            // currently exclude. Removing these rows makes a late-created group match groups that
            // reduce has been updating.
            for (final Row aRow : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), dataFrame.computeFiltered(null, otherActiveIndices))) {
                if (binningStrategy.isBinnable(aRow)) {
                    group.remove(rowToBin(aRow), aRow);
                }
            }
        }

        return group;
    }

    @Override
    public void materializeIndex() {
        // Row indices per bin, collected before being packed into arrays
        final Map<Bin, TIntList> tempIndex = Maps.<Bin, TIntList>createTHashMap();
        if (binningStrategy != null) {


            // Remove existing values, if any
            selectedCounts.clear();
            // Populate binList
            for (int i = 0, n = dataFrame.getUnfilteredDataFrame().getRowCount(); i < n; i++) {
                final Row aRow = dataFrame.getUnfilteredDataFrame().getRowKey(i);
                // Check if row is binnable with the current strategy
                if (binningStrategy.isBinnable(aRow)) {
                    final Bin aBin = rowToBin(aRow);

                    final TIntList indexList;
                    if (tempIndex.containsKey(aBin)) {
                        indexList = tempIndex.get(aBin);
                    } else {
                        indexList = Lists.createTIntArrayList();
                        tempIndex.put(aBin, indexList);
                    }

                    // Positions are appended as i increases, so each bin's list is in ascending
                    // row order.
                    indexList.add(i);

                    if (selection != null && selection.isSelected(aRow)) {
                        selectedCounts.adjustOrPutValue(aBin, 1, 1);
                    }
                }
            }
        }

        final Map<Bin, int[]> index = createMap(tempIndex);
        int maxValueCount = 0;
        int sumValueCount = 0;
        if (binningStrategy != null) {
            // Repackage into int[]
            for (final Map.Entry<Bin, TIntList> entry : tempIndex.entrySet()) {
                final Bin aBin = entry.getKey();
                // For example, bins A with positions 0, 2 and 3 and B with position 1 give
                // maxValueCount 3 (largest bin) and sumValueCount 4 (all binnable rows).
                final int[] indices = entry.getValue().toArray();
                index.put(aBin, indices);

                if (indices.length > maxValueCount) {
                    maxValueCount = indices.length;
                }
                sumValueCount += indices.length;
            }
        }

        this.maxValueCount = maxValueCount;
        this.sumValueCount = sumValueCount;
        final ArrayList<Bin> bins = new ArrayList<>(index.keySet());
        // The new index, bin list and counts are all stored before updateActiveIndices and
        // updateActive are called.
        this.index = index;

        this.bins = RandomAccessIterables.forList(bins);
        this.activeIndices = updateActiveIndices();
        updateActive();
    }

    protected Map<Bin, int[]> createMap(final Map<Bin, TIntList> tempIndex) {
        // Only the size of the temporary index is used here, to set the capacity. Subclasses can
        // return a different map type.
        return new HashMap<>(tempIndex.size());
    }

    private final SelectionListener<Row> selectionListener = new SelectionListener<Row>() {
        @Override
        public final void selectionChanged(final SelectionEvent<Row> selectionEvent) {
            if (binningStrategy != null) {
                for (final Row aRow : selectionEvent.getAffected()) {
                    if (binningStrategy.isBinnable(aRow)) {
                        final Bin aBin = rowToBin(aRow);

                        if (selectionEvent.getModel().isSelected(aRow)) {
                            selectedCounts.adjustOrPutValue(aBin, 1, 1);
                        } else {
                            selectedCounts.adjustValue(aBin, -1);
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        }
    };

    @Override
    public String toString() {
        return "Dimension{" +
                "column=" + column +
                '}';
    }
}
