// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

/**
 * Tells which elements changed their state; the model already holds the new state.
 */
public class SelectionEvent<T> {

    private final MutableSelection<T> model;
    private final Iterable<T> affected;

    public SelectionEvent(MutableSelection<T> model, Iterable<T> affected) {
        this.model = model;
        this.affected = affected;
    }

    public MutableSelection<T> getModel() {
        return model;
    }

    public Iterable<T> getAffected() {
        return affected;
    }
}
