// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A selection that starts empty, i.e. selects nothing until elements are set.
 */
public class NullSelection<T> implements MutableSelection<T> {

    private final Set<T> selected = new LinkedHashSet<T>();
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    @Override
    public boolean isSelected(T element) {
        return selected.contains(element);
    }

    @Override
    public boolean isActive() {
        return !selected.isEmpty();
    }

    @Override
    public void setSelectedElements(T... elements) {
        setSelectedIterable(Arrays.asList(elements));
    }

    @Override
    public void setSelectedIterable(Iterable<T> elements) {
        final Set<T> affected = new LinkedHashSet<T>(selected);
        selected.clear();
        for (T element : elements) {
            if (!affected.remove(element)) {
                affected.add(element);
            }
            selected.add(element);
        }
        fire(affected);
    }

    @Override
    public void clearSelection() {
        setSelectedIterable(new LinkedHashSet<T>());
    }

    @Override
    public Iterator<T> iterator() {
        return selected.iterator();
    }

    @Override
    public void addSelectionListener(SelectionListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void addWeakSelectionListener(SelectionListener<T> listener) {
        listeners.add(new WeakReference<SelectionListener<T>>(listener));
    }

    private void fire(Set<T> affected) {
        if (affected.isEmpty()) {
            return;
        }
        final SelectionEvent<T> event = new SelectionEvent<T>(this, affected);
        for (Object entry : listeners) {
            final Object listener = entry instanceof WeakReference ? ((WeakReference) entry).get() : entry;
            if (listener == null) {
                listeners.remove(entry);
            } else {
                ((SelectionListener<T>) listener).selectionChanged(event);
            }
        }
    }
}
