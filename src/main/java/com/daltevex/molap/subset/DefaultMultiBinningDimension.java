/*
 * Keeps per-bin row indexes and counts for a dimension where each row can fall into several bins,
 * as produced by a pluggable strategy. materializeIndex scans every unfiltered row once to build
 * an ordered index from each bin to its row positions, and recounts the selected rows. reduce then
 * adjusts per-bin filterCounts and any reducer groups incrementally as the other dimensions'
 * active rows change. A listener on the filter selection keeps selectedCounts in step with
 * selection changes. Replacing the strategy clears the filter, marks the dimension dirty and
 * notifies listeners with an event that carries no row lists.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.SelectionEvent;
import com.daltevex.common.selection.SelectionListener;
import com.daltevex.molap.colection.Lists;
import com.daltevex.utils.IndexedNavigableMap;
import com.daltevex.utils.IndexedTreeMap;
import com.daltevex.utils.RandomAccessIterables;
import com.daltevex.utils.UniversalComparator;

import gnu.trove.list.TIntList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * DefaultMultiBinningDimension bins each row into any number of bins using a {@link MultiBinningDimension.MultiBinningStrategy}.
 *
 * @param <Row>     row key type parameter
 * @param <Column> column key type parameter
 * @param <Value>  value type parameter
 * @param <Bin>    bin type parameter
 */
public class DefaultMultiBinningDimension<Row, Column, Value, Bin> extends AbstractMultiBinningDimension<Row, Column, Value, Bin> implements MultiBinningDimension<Row, Bin> {

    // Parameters
    private final Column[] columns;
    /**
     * Null means no binning: rowToBins then returns null, and the listener, reduce and
     * materializeIndex skip all per-row work.
     */
    private MultiBinningDimension.MultiBinningStrategy<Row, Bin> strategy;
    /**
     * When false, reduce ignores changes in the other dimensions' active rows, so filterCounts and
     * groups stay as they are.
     */
    private final boolean reducible;
    /**
     * Applies each selection change as +1 or -1 on every bin of each affected binnable row,
     * depending on whether the row is now selected. It notifies once per event rather than once
     * per row.
     */
    private final SelectionListener<Row> selectionListener = new SelectionListener<Row>() {
        public final void selectionChanged(SelectionEvent<Row> event) {
            if (strategy != null) {
                for (Row row : event.getAffected()) {
                    if (strategy.isBinnable(row)) {
                        Bin[] bins;
                        for (Bin bin : (bins = rowToBins(row))) {
                            if (event.getModel().isSelected(row))
                                selectedCounts.adjustOrPutValue(bin, 1, 1);
                            else
                                selectedCounts.adjustValue(bin, -1);
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        }
    };

    /**
     * Constructor.
     *
     * @param dataFrame         dataFrame
     * @param filteringCallback filteringCallback
     * @param selection         selection
     * @param binningStrategy   binningStrategy
     */
    public DefaultMultiBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                        FilteringCallback<Row> filteringCallback,
                                        MutableSelection<Row> filterSelection,
                                        MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy,
                                        boolean reducible,
                                        Column... columns) {
        super(dataFrame, filteringCallback, filterSelection, Operation.Or);
        this.reducible = reducible;
        this.columns = columns;
        // strategy is still null here, so setBinningStrategy does its reset only for a non-null
        // argument; DefaultTextDimension passes null and installs its own strategy afterwards.
        setBinningStrategy(binningStrategy);
        if (filterSelection != null) {
            // Without a filter selection no listener is registered, so selection events never
            // reach selectedCounts.
            filterSelection.addSelectionListener(selectionListener);
        }
    }

    /**
     * Returns the binning strategy.
     *
     * @return binningStrategy
     */
    public MultiBinningDimension.MultiBinningStrategy<Row, Bin> getBinningStrategy() {
        return strategy;
    }

    /**
     * Sets the binning strategy.
     *
     * @param binningStrategy binning strategy
     */
    public void setBinningStrategy(MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy) {
        if (this.strategy != binningStrategy) {
            // filterAll runs with the immediate-update flag set and before the swap, so the filter
            // is cleared under the old strategy; markDirty follows once the new one is in place.
            updateFilterImmediately = true;
            filterAll();
            this.strategy = binningStrategy;
            markDirty();
            updateFilterImmediately = false;

            // Both row lists are null, because no per-row difference is computed for a strategy
            // change.
            DimensionEvent<Row> dimensionEvent = new DimensionEvent<>(this, null, null);
            notifyDimensionChanged(dimensionEvent);
        }
    }

    public Iterable<Bin> getBins(Row row) {
        return RandomAccessIterables.<Bin>forArray(rowToBins(row));
    }

    protected Bin[] rowToBins(Row row) {
        if (this.strategy != null) {
            return this.strategy.rowToBins(row);
        } else {
            return null;
        }
    }

    public String getName() {
        // With columns a and b the loop builds "a,b," and deleteCharAt drops the trailing comma,
        // giving "a,b".
        if (columns.length == 1) {
            return columns[0].toString();
        } else {
            StringBuilder builder = new StringBuilder();
            for (Column column : columns) {
                builder.append(column.toString()).append(",");
            }
            return builder.deleteCharAt(builder.length() - 1).toString();
        }
    }

    /**
     * Only rows whose status changed between the previous and the new array are touched. Rows in
     * the computeFiltered difference raise their bins' filterCounts and leave every group. Rows in
     * the computeUnfiltered difference lower those counts and rejoin the groups.
     */
    public void reduce(int[] activeIndices) {
        if (reducible && strategy != null) {
            final int[] previousActiveIndices = this.otherActiveIndices;
            final int[] currentActiveIndices = activeIndices;

            this.otherActiveIndices = activeIndices;
            int[] addedFilterDiff = dataFrame.computeFiltered(previousActiveIndices, currentActiveIndices);
            int[] removedFilterDiff = dataFrame.computeUnfiltered(previousActiveIndices, currentActiveIndices);

            for (Row row : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), addedFilterDiff)) {
                if (strategy.isBinnable(row)) {
                    Bin[] bins = rowToBins(row);
                    for (Bin bin : bins) {
                        // Add to filtered count
                        filterCounts.adjustOrPutValue(bin, 1, 1);

                        // Remove from optional groups
                        if (groups != null) {
                            for (Group group : groups.values()) {
                                group.remove(bin, row);
                            }
                        }

                        assert (filterCounts.get(bin) >= 0);
                    }
                }
            }

            for (Row row : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), removedFilterDiff)) {
                if (strategy.isBinnable(row)) {
                    Bin[] bins = rowToBins(row);
                    for (Bin bin : bins) {
                        // Remove from filtered count
                        if (filterCounts.get(bin) > 1) {
                            filterCounts.adjustValue(bin, -1);
                        } else {
                            filterCounts.remove(bin);
                        }

                        // Add to optional groups
                        if (groups != null) {
                            for (Group group : groups.values()) {
                                group.add(bin, row);
                            }
                        }

                        assert (filterCounts.get(bin) >= 0);
                    }
                }
            }
            updateActive();

            // Notify listeners
            final int[] filteredDiff = addedFilterDiff;
            final int[] unfilteredDiff = removedFilterDiff;
            final DimensionEvent<Row> dimensionEvent = new DimensionEvent<>(this, new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), filteredDiff), new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), unfilteredDiff));
            notifyDimensionChanged(dimensionEvent);
        }
    }

    /**
     * Returns the group for the specified reducer, creating it over all rows if needed.
     */
    public Group getGroup(Reducer<Row, Bin> reducer) {
        // Groups are cached per reducer in a lazily created map, so a second call with the same
        // reducer returns the existing group.
        if (groups == null) {
            groups = new HashMap<>();
        } else if (groups.containsKey(reducer)) {
            return groups.get(reducer);
        }
        // The new group starts from all rows. Rows from computeFiltered(null, otherActiveIndices)
        // are then taken out, so the group matches what reduce keeps.
        final Group group = new DefaultGroup<>(getBins().size(), reducer, dataFrame.getUnfilteredDataFrame(), strategy);
        groups.put(reducer, group);
        // the rows that the other dimensions already filter out do not count
        if (otherActiveIndices != null) {
            for (Row row : new IndicesIterable<>(dataFrame.getUnfilteredDataFrame(), dataFrame.computeFiltered(null, otherActiveIndices))) {
                if (strategy.isBinnable(row)) {
                    for (Bin bin : rowToBins(row)) {
                        group.remove(bin, row);
                    }
                }
            }
        }
        return group;
    }

    /**
     * Rows are visited in increasing position order, so each bin's position list is already
     * sorted, as removeDuplicates requires. selectedCounts is cleared and recounted in the same
     * pass.
     */
    public void materializeIndex() {
        Map<Bin, TIntList> map = new HashMap<>();

        if (strategy != null) {
            selectedCounts.clear();
            for (int i = 0, rowCount = dataFrame.getUnfilteredDataFrame().getRowCount(); i < rowCount; i++) {
                Row row = dataFrame.getUnfilteredDataFrame().getRowKey(i);
                if (strategy.isBinnable(row)) {
                    for (Bin bin : rowToBins(row)) {
                        TIntList list;
                        if (map.containsKey(bin)) {
                            list = map.get(bin);
                        } else {
                            list = Lists.createTIntArrayList();
                            map.put(bin, list);
                        }
                        list.add(i);

                        if (selection != null && selection.isSelected(row)) {
                            selectedCounts.adjustOrPutValue(bin, 1, 1);
                        }
                    }
                }
            }
        }

        // Bins are put into the index ordered by the map's comparator; with no strategy the index
        // stays empty and both statistics stay 0.
        IndexedNavigableMap<Bin, int[]> newIndex = createMap(map);
        int maxValueCount = 0;
        int sumValueCount = 0;
        if (strategy != null) {
            for (Map.Entry<Bin, TIntList> entry : map.entrySet()) {
                final Bin key = entry.getKey();
                // A row yielding the same bin twice adds its position twice; for positions [0, 2,
                // 2] the stored array is [0, 2], which counts as 2.
                final int[] indices = removeDuplicates(entry.getValue().toArray());
                newIndex.put(key, removeDuplicates(indices));

                if (indices.length > maxValueCount) {
                    maxValueCount = indices.length;
                }
                sumValueCount += indices.length;
            }

        }
        // maxValueCount is the largest number of distinct rows in one bin. sumValueCount is the
        // total over all bins, so a row in three bins counts three times.
        this.maxValueCount = maxValueCount;
        this.sumValueCount = sumValueCount;

        // bins follows HashMap key-set order, not the comparator order of the index.
        Set<Bin> binSet = map.keySet();
        ArrayList<Bin> binList = new ArrayList<Bin>(binSet);

        this.index = newIndex;
        this.bins = RandomAccessIterables.forList(binList);
        this.activeIndices = updateActiveIndices();
        updateActive();
    }

    /**
     * Overriding this hook changes the index ordering, which DefaultTextDimension's prefix search
     * relies on when the result is an IndexedNavigableMap.
     */
    protected IndexedNavigableMap<Bin, int[]> createMap(final Map<Bin, TIntList> map) {
        return new IndexedTreeMap<>(new UniversalComparator<Bin>());
    }

    // Compacts a sorted array in place and returns a copy without repeated values
    public static int[] removeDuplicates(int[] arr) {
        // Arrays shorter than 2 are returned as the same object. Otherwise j marks the last kept
        // value, and each differing arr[i] moves to j+1. For [1, 1, 2, 5, 5], j ends at 2 and the
        // result is [1, 2, 5].
        if (arr.length < 2) return arr;
        int j = 0;
        int i = 1;
        while (i < arr.length) {
            if (arr[i] != arr[j]) {
                j++;
                arr[j] = arr[i];
            }
            i++;
        }
        return Arrays.copyOf(arr, j + 1);
    }
}
