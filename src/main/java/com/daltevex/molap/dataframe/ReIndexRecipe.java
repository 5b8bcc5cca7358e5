/*
 * Builds the row and column indexes for a reindexed frame.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;

public interface ReIndexRecipe<R, C> {
    UniqueIndex<R> buildRowIndex();

    UniqueIndex<C> buildColumnIndex();
}
