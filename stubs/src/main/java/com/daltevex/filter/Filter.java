// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

/**
 * Decides which elements are filtered out.
 */
public interface Filter<T> {

    boolean isFiltered(T element);

    boolean isEnabled();

    /**
     * @return true if the filter filters anything out
     */
    boolean isActive();
}
