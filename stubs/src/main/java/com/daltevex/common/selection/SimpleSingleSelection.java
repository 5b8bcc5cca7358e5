// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one selected element, or null for none.
 */
public class SimpleSingleSelection<T> implements MutableSingleSelection<T> {

    private final List<SingleSelectionListener<T>> listeners = new CopyOnWriteArrayList<SingleSelectionListener<T>>();
    private T selected;

    public SimpleSingleSelection() {
    }

    public SimpleSingleSelection(T selected) {
        this.selected = selected;
    }

    @Override
    public T getSelected() {
        return selected;
    }

    @Override
    public boolean isActive() {
        return selected != null;
    }

    @Override
    public void setSelected(T element) {
        if (!Objects.equals(selected, element)) {
            selected = element;
            final SingleSelectionEvent<T> event = new SingleSelectionEvent<T>();
            for (SingleSelectionListener<T> listener : listeners) {
                listener.selectionChanged(event);
            }
        }
    }

    @Override
    public void addSingleSelectionListener(SingleSelectionListener<T> listener) {
        listeners.add(listener);
    }
}
