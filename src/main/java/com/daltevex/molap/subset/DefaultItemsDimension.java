/*
 * Filters rows with a mutable row filter instead of bins. Its active indices are the positions of
 * the rows the filter keeps, or null when the filter is disabled or inactive. Any filter change
 * schedules an update, and updateFilter recomputes the active indices and reports the newly
 * filtered and unfiltered rows to the filtering callback. reduce and materializeIndex do nothing
 * and isReducable returns false, so other dimensions never narrow this one.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.colection.Lists;
import com.daltevex.molap.index.UniqueIndex;

import gnu.trove.list.TIntList;

/**
 * A dimension that filters with the help of a filter.
 */
public class DefaultItemsDimension<Row, Column, Value> extends AbstractDimension<Row> implements ItemsDimension<Row, Column, Value> {
    // Parameters
    private SubsetDataFrame<Row, Column, Value> dataFrame;
    private final MutableFilter<Row> filter;
    private final FilteringCallback<Row> filteringCallback;
    // State
    private int[] activeIndices;

    public DefaultItemsDimension(final SubsetDataFrame<Row, Column, Value> subsetDataFrame, final MutableFilter<Row> filter, final FilteringCallback<Row> filteringCallback) {
        this.dataFrame = subsetDataFrame;
        this.filter = filter;
        this.filter.addFilterListener(new FilterListener<Row>() {
            @Override
            public final void filterChanged(FilterEvent<Row> filterEvent) {
                scheduleUpdateFilter();
            }
        });
        this.filteringCallback = filteringCallback;

        // Active indices are computed at construction, so getActiveIndices is meaningful before
        // any filter change.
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
    public void reduce(int[] activeIndices) {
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
        // The update is scheduled rather than applied here, so the active indices change only when
        // updateFilter later runs.
        scheduleUpdateFilter();
    }

    @Override
    protected synchronized void updateFilter() {
        // Both arrays are captured as finals, so the suppliers below compare exactly these two
        // states even if activeIndices changes later. Nothing is computed until a consumer asks
        // for the rows.
        final int[] previousIndices = activeIndices;
        final int[] currentIndices = updateActiveIndices();

        filteringCallback.filteringChanged(new FilteringEvent<>(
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

    @Override
    public void markDirty() {
    }

    public int[] updateActiveIndices() {
        // A filter must be both enabled and active to restrict rows; otherwise the result is null,
        // the same value reduce elsewhere treats as no filtering.
        if (filter.isEnabled() && filter.isActive()) {
            final UniqueIndex<Row> index = dataFrame.getUnfilteredDataFrame().getRowIndex();
            final TIntList activeIndices = Lists.createTIntArrayList();
            // Collects the address of each row the filter does not exclude. For example, with rows
            // at addresses 0 to 3 and only address 1 filtered, the array holds 0, 2 and 3.
            for (final Row aRow : index.keys()) {
                if (!filter.isFiltered(aRow)) {
                    activeIndices.add(index.getAddress(aRow));
                }
            }
            // The array is both stored in the field and returned, so callers and getActiveIndices
            // see the same instance.
            this.activeIndices = activeIndices.toArray();
        } else {
            this.activeIndices = null;
        }

        return this.activeIndices;
    }
}
