// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

import com.daltevex.common.index.Index;

/**
 * Filters every element that is not in the index last set; nothing before an index is set.
 */
public class SimpleIndexFilter<T> implements MutableIndexFilter<T> {

    private final MutableFilter<T> inputFilter = new SimpleFilter<T>();
    private Index<T> kept;
    private int filteredCount;

    @Override
    public MutableFilter<T> getInputFilter() {
        return inputFilter;
    }

    @Override
    public void setIndex(Index<T> kept, Iterable<T> newlyFiltered, Iterable<T> newlyUnfiltered, int filteredCount) {
        this.kept = kept;
        this.filteredCount = filteredCount;
    }

    @Override
    public boolean isFiltered(T element) {
        return kept != null && !kept.contains(element);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        return filteredCount > 0;
    }
}
