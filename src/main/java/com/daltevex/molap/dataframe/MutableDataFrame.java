/*
 * Adds in-place cell writes to a frame and narrows both reindexing methods so they return mutable
 * frames.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.MultiKey;

public interface MutableDataFrame<R, C, V> extends DataFrame<R, C, V> {
    void setValueAt(R rowKey, C columnKey, V value);

    @Override
    MutableDataFrame<V, C, V> reindexRowsUsingColumn(C key);

    @Override
    MutableDataFrame<MultiKey, C, V> reindexRowsUsingColumns(C... keys);
}
