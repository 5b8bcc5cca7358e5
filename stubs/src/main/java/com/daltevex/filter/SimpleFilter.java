// Small working replacement for the maker's com.daltevex.filter library, which can't be had here.
package com.daltevex.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A filter over a set of filtered elements.
 */
public class SimpleFilter<T> implements MutableFilter<T> {

    private final Set<T> filtered = new HashSet<T>();
    private final List<FilterListener<T>> listeners = new CopyOnWriteArrayList<FilterListener<T>>();

    @Override
    public boolean isFiltered(T element) {
        return filtered.contains(element);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        return !filtered.isEmpty();
    }

    @Override
    public void addFilterListener(FilterListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void clearFilter() {
        if (!filtered.isEmpty()) {
            filtered.clear();
            final FilterEvent<T> event = new FilterEvent<T>();
            for (FilterListener<T> listener : listeners) {
                listener.filterChanged(event);
            }
        }
    }
}
