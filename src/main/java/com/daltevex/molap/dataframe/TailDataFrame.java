/*
 * Exposes only the last count rows of another data frame, kept in their original order, with all
 * of its columns. The row index is a fresh list of row keys, while the column index is the source
 * frame's own.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TailDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    public TailDataFrame(DataFrame<R, C, V> dataFrame, final int count) {
        super(dataFrame, new ReMappedRecipe<R, C>() {
            @Override
            final public UniqueIndex<R> buildRowIndex() {
                List<R> rows = new ArrayList<R>();
                int size = dataFrame.getRowCount();
                // Caps count at the row count; a count of zero or less gives no rows. Example:
                // count 3 with 5 rows reads positions 4, 3, 2, and the reverse below turns that
                // into 2, 3, 4.
                int k = Math.min(count, size);
                for (int i = 0; i < k; i++) {
                    rows.add(dataFrame.getRowKey(size - 1 - i));
                }
                // the last rows keep their order
                Collections.reverse(rows);
                return new DefaultUniqueIndex<R>(rows, true);
            }

            @Override
            final public UniqueIndex<C> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }

        });
    }
}
