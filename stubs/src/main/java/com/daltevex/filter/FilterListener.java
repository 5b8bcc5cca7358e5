// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

public interface FilterListener<T> {
    void filterChanged(FilterEvent<T> event);
}
