// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

public interface MutableFilter<T> extends Filter<T> {

    void addFilterListener(FilterListener<T> listener);

    void clearFilter();
}
