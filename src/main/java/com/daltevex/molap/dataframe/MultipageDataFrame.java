/*
 * Shows one page of another frame's rows, at most maxRows of them, with all of that frame's
 * columns. Pages are numbered from 1.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultipageDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {
    private final int maxRows;
    private int page = 1;

    public MultipageDataFrame(DataFrame<R, C, V> dataFrame, int maxRows) {
        this(dataFrame, maxRows, 1);
    }

    protected MultipageDataFrame(DataFrame<R, C, V> dataFrame, int maxRows, int page) {
        super(dataFrame, new ReMappedRecipe<R, C>() {
            @Override
            public final UniqueIndex<R> buildRowIndex() {
                List<R> rows = new ArrayList<>();
                Iterator<R> iterator = dataFrame.rows().iterator();
                // Skips the rows of earlier pages, e.g. maxRows 10 and page 3 skip 20 rows and
                // then take rows 21 to 30. The last page may be shorter or empty.
                for (int i = 0; i < maxRows*(page-1); i++) {
                    if (iterator.hasNext()) {
                        iterator.next();
                    }
                }
                for (int i = 0; i < maxRows; i++) {
                    if (iterator.hasNext()) {
                        rows.add(iterator.next());
                    }
                }
                return new DefaultUniqueIndex<>(rows, false);
            }

            @Override
            public final UniqueIndex<C> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });

        this.maxRows = maxRows;
        this.page = page;
    }

    public int getPageCount() {
        // Rounds up so that a partial last page counts, e.g. 25 rows at 10 per page give 3 pages.
        return (int) Math.ceil((double) dataFrame.getRowCount() / (double) maxRows);
    }

    public MultipageDataFrame<R, C, V> nextPage() {
        // Also advances this instance's own page counter, so repeated calls on one object move
        // forward page by page.
        return new MultipageDataFrame<>(dataFrame, maxRows, ++page);
    }
}
