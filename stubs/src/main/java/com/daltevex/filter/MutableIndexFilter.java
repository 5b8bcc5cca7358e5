// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

import com.daltevex.common.index.Index;

/**
 * A filter that keeps the elements of an index, which is set from outside.
 */
public interface MutableIndexFilter<T> extends Filter<T> {

    /**
     * @return the filter whose result feeds the index
     */
    MutableFilter<T> getInputFilter();

    void setIndex(Index<T> kept, Iterable<T> newlyFiltered, Iterable<T> newlyUnfiltered, int filteredCount);
}
