// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

/**
 * At most one selected element.
 */
public interface SingleSelection<T> {

    T getSelected();

    /**
     * @return true if an element is selected
     */
    boolean isActive();

    void addSingleSelectionListener(SingleSelectionListener<T> listener);
}
