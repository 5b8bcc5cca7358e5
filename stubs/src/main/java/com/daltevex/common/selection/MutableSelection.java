// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

/**
 * A set of selected elements; iterating gives the selected elements.
 */
public interface MutableSelection<T> extends Iterable<T> {

    boolean isSelected(T element);

    /**
     * @return true if anything is selected
     */
    boolean isActive();

    void setSelectedElements(T... elements);

    void setSelectedIterable(Iterable<T> elements);

    void clearSelection();

    void addSelectionListener(SelectionListener<T> listener);

    void addWeakSelectionListener(SelectionListener<T> listener);
}
