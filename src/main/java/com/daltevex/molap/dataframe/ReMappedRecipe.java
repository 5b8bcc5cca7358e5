package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;

/**
 * Builds the row and column indices of a {@link ReMappedDataFrame}, from keys of its source.
 */
public interface ReMappedRecipe<R, C> {
    /**
     * Called again after every change, so each call should reflect the source's current keys.
     */
    UniqueIndex<R> buildRowIndex();

    UniqueIndex<C> buildColumnIndex();
}
