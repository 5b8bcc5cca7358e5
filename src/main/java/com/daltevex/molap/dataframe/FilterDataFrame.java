package com.daltevex.molap.dataframe;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of the rows of a data frame that a filter does not filter, in the source's order. It follows the changes of
 * the filter and of the source.
 */
public class FilterDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    private final FilterListener<R> filterListener = new FilterListener<R>() {
        @Override
        public void filterChanged(FilterEvent<R> event) {
            originalDataFrameChanged();
        }
    };

    /**
     * Rows are rebuilt from the source in its order, keeping those the filter does not filter.
     * Columns are the source's.
     */
    public FilterDataFrame(final DataFrame<R, C, V> dataFrame, final MutableFilter<R> filter) {
        super(dataFrame, new ReMappedRecipe<R, C>() {
            @Override
            public UniqueIndex<R> buildRowIndex() {
                final List<R> rows = new ArrayList<R>();
                for (R row : dataFrame.rows()) {
                    if (!filter.isFiltered(row)) {
                        rows.add(row);
                    }
                }
                return new DefaultUniqueIndex<R>(rows, true);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
        // Registered only after super() returns, because the filterListener field is assigned once
        // the superclass constructor has finished.
        filter.addFilterListener(filterListener);
    }
}
