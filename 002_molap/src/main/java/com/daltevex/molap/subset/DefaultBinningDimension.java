package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.utils.RandomAccessIterables;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultBinningDimension<Row, Column, Value, Bin> extends AbstractBinningDimension<Row, Column, Value, Bin> implements CategoricalDimension<Row, Column, Bin> {
    private final Column column;
    private SingleBinningStrategy<Row, Bin> binningStrategy;

    private final SelectionListener<Row> selectionListener = new SelectionListener<Row>() {
        public final void selectionChanged(SelectionEvent<Row> event) {
            if (binningStrategy != null) {
                for (Row row : event.getAffected()) {
                    if (binningStrategy.isBinnable(row)) {
                        Bin bin = rowToBin(row);
                        if (event.getModel().isSelected(row)) {
                            selectedCounts.adjustOrPutValue(bin, 1, 1);
                        } else {
                            selectedCounts.adjustValue(bin, -1);
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        } // selectionChanged
    }; // selectionListener

    public DefaultBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                   Column column, FilteringCallback<Row> filteringCallback,
                                   MutableSelection<Row> selection, SingleBinningStrategy<Row, Bin> binningStrategy) {
        super(dataFrame, filteringCallback, selection, Operation.Or);
        this.column = column;
        setBinningStrategy(binningStrategy);

        if (selection != null)
            selection.addSelectionListener(selectionListener);
    }

    public String getName() {
        return column.toString();
    }

    public Bin getBin(Row row) {
        return rowToBin(row);
    }

    protected Bin rowToBin(Row row) {
        return binningStrategy != null ? binningStrategy.rowToBin(row) : null;
    }

    public void setBinningStrategy(SingleBinningStrategy<Row, Bin> binningStrategy) {
        if (this.binningStrategy != binningStrategy) {
            // Reset the filter immediately before switching strategies.
            updateFilterImmediately = true;
            filterAll();

            this.binningStrategy = binningStrategy;
            markDirty();

            updateFilterImmediately = false;
            notifyDimensionChanged(new DimensionEvent<Row>(this, null, null));
        }
    }

    public SingleBinningStrategy<Row, Bin> getBinningStrategy() {
        return binningStrategy;
    }

    public synchronized void reduce(final int[] otherActiveIndices) {
        if (binningStrategy != null) {
            final int[] oldActiveIndices = this.otherActiveIndices;
            this.otherActiveIndices = otherActiveIndices;
            final int[] newActiveIndices = otherActiveIndices;
            if (otherActiveIndices != null) {
                // Incrementally maintain filterCounts

                int[] filteredIndices = dataFrame.computeFiltered(oldActiveIndices, newActiveIndices);

                int[] unfilteredIndices = dataFrame.computeUnfiltered(oldActiveIndices, newActiveIndices);

                // Newly filtered rows: count them in filterCounts and remove them from the groups
                for (Row row : new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filteredIndices)) {
                    if (binningStrategy.isBinnable(row)) {
                        Bin bin = rowToBin(row);
                        filterCounts.adjustOrPutValue(bin, 1, 1); // equivalent to: filterCounts.put(bin, filterCounts.get(bin) + 1);
                        // Remove index for group
                        if (groups != null) {
                            for (Group group : groups.values()) {
                                group.remove(bin, row);
                            }
                        }

                        assert filterCounts.get(bin) >= 0;
                        assert (filterCounts.get(bin) <= getDensity(bin)) : "filterCount(" + bin + ") > getDensity(" + bin + ") for " + getName();
                    }
                }

                // Newly unfiltered rows: uncount them in filterCounts and add them back to the groups
                for (Row row : new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfilteredIndices)) {
                    if (binningStrategy.isBinnable(row)) {
                        Bin bin = rowToBin(row);
                        if (filterCounts.get(bin) > 1) {
                            filterCounts.adjustValue(bin, -1);
                        } else {
                            filterCounts.remove(bin);
                        }

                        // Add index for group
                        if (groups != null) {
                            for (Group group : groups.values()) {
                                group.add(bin, row);
                            }
                        }

                        assert filterCounts.get(bin) >= 0;
                        assert (filterCounts.get(bin) <= getDensity(bin)) : "filterCount(" + bin + ") > getDensity(" + bin + ") for " + getName();
                    }
                }

                updateActive();

                notifyDimensionChanged(new DimensionEvent<Row>(this,
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filteredIndices),
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfilteredIndices)));
            } else {
                filterCounts.clear();
                if (groups != null) {
                    for (Group group : groups.values()) {
                        group.reset();
                    }
                }

                updateActive();

                notifyDimensionChanged(new DimensionEvent<Row>(this,
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                            public final int[] get() {
                                return (dataFrame.computeFiltered(oldActiveIndices, newActiveIndices));
                            }
                        }),
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                            public final int[] get() {
                                return dataFrame.computeUnfiltered(oldActiveIndices, newActiveIndices);
                            }
                        })));
            }
        }
    }

    public Group getGroup(Reducer<Row, Bin> reducer) {
        if (groups == null) {
            groups = new HashMap<Reducer<Row, Bin>, Group<Row, Bin>>();
        } else if (groups.containsKey(reducer)) {
            return groups.get(reducer);
        }

        Group<Row, Bin> group = new DefaultGroup<Row, Bin>(getBins().size(), reducer, dataFrame.getUnfilteredDataFrame(), binningStrategy);
        groups.put(reducer, group);
        return group;
    }

    public void materializeIndex() {
        // Row indices per bin, collected before being packed into arrays
        final Map<Bin, TIntList> binList = new THashMap<Bin, TIntList>();

        if (binningStrategy != null) {
            // Remove existing values, if any
            selectedCounts.clear();

            // Populate binList
            for (int j = 0, rowCount = dataFrame.getUnfilteredDataFrame().getRowCount(); j < rowCount; j++) {
                Row row = dataFrame.getUnfilteredDataFrame().getRowKey(j);
                // Check if row is binnable with the current strategy
                if (binningStrategy.isBinnable(row)) {
                    Bin bin = rowToBin(row);

                    TIntList indices = null;
                    if (binList.containsKey(bin)) {
                        indices = binList.get(bin);
                    } else {
                        indices = new TIntArrayList();
                        binList.put(bin, indices);
                    }

                    indices.add(j);

                    if (selection != null && selection.isSelected(row)) {
                        selectedCounts.adjustOrPutValue(bin, 1, 1);
                    }
                }
            }
        }

        Map<Bin, int[]> index = createMap(binList);
        int maxValueCount = 0;
        int sumValueCount = 0;

        if (binningStrategy != null) {
            // Repackage into int[]
            for (Map.Entry<Bin, TIntList> entry : binList.entrySet()) {
                Bin bin = entry.getKey();
                int[] rowIndices = entry.getValue().toArray();
                index.put(bin, rowIndices);

                if (rowIndices.length > maxValueCount) {
                    maxValueCount = rowIndices.length;
                }
                sumValueCount += rowIndices.length;
            }
        }
        this.maxValueCount = maxValueCount;
        this.sumValueCount = sumValueCount;

        List<Bin> bins = new ArrayList<Bin>(index.keySet());

        this.index = index;
        this.bins = RandomAccessIterables.forList(bins);
        activeIndices = updateActiveIndices();

        updateActive();
    }

    protected Map<Bin, int[]> createMap(Map<Bin, TIntList> binList) {
        return new HashMap<Bin, int[]>(binList.size());
    }

    public String toString() {
        return "Dimension{" +
                "column=" + column +
                '}';
    }
}
