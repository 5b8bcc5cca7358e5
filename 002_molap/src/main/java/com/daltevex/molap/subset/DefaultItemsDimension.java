package com.daltevex.molap.subset;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.index.UniqueIndex;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

public class DefaultItemsDimension<Row, Column, Value> extends AbstractDimension<Row> implements ItemsDimension<Row, Column, Value> {

    // Parameters
    private SubsetDataFrame<Row, Column, Value> dataFrame;
    private final MutableFilter<Row> filter;
    private final FilteringCallback<Row> filteringCallback;

    // State
    private int[] activeIndices;

    public DefaultItemsDimension(SubsetDataFrame<Row, Column, Value> dataFrame, MutableFilter<Row> filter, FilteringCallback<Row> filteringCallback) {
        this.dataFrame = dataFrame;
        this.filter = filter;
        this.filter.addFilterListener(new FilterListener<Row>() {
            @Override
            public final void filterChanged(final FilterEvent<Row> e) {
                scheduleUpdateFilter();
            }
        });
        this.filteringCallback = filteringCallback;
        updateActiveIndices();
    }

    @Override
    public String getName() {
        return "Items";
    }

    @Override
    public int[] getActiveIndices() {
        return activeIndices;
    }

    @Override
    public boolean isReducable() {
        return false;
    }

    @Override
    public void reduce(int[] otherActiveIndices) {
    }

    @Override
    public void markDirty() {
    }

    @Override
    public void materializeIndex() {

    }

    @Override
    public MutableFilter<Row> getFilter() {
        return filter;
    }

    @Override
    public void filterAll() {
        filter.clearFilter();
        scheduleUpdateFilter();
    }

    @Override
    protected synchronized void updateFilter() {
        final int[] previousIndices = activeIndices;
        final int[] currentIndices = updateActiveIndices();

        filteringCallback.filteringChanged(new FilteringEvent<Row>(
                this,
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    @Override
                    public int[] get() {
                        return dataFrame.computeFiltered(previousIndices, currentIndices);
                    }
                }),
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    @Override
                    public int[] get() {
                        return dataFrame.computeUnfiltered(previousIndices, currentIndices);
                    }
                })
        ));
    }

    public int[] updateActiveIndices() {
        if (filter.isEnabled() && filter.isActive()) {
            final UniqueIndex<Row> rowIndex = dataFrame.getUnfilteredDataFrame().getRowIndex();
            final TIntList indices = new TIntArrayList();
            for (Row row : rowIndex.keys()) {
                if (!filter.isFiltered(row)) {
                    indices.add(rowIndex.getAddress(row));
                }
            }

            activeIndices = indices.toArray();
        } else {
            activeIndices = null;
        }

        return activeIndices;
    }
}
