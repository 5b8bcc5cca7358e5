/*
 * Notified of filter changes and, separately, of selected-count changes.
 */
package com.daltevex.molap.subset;

public interface DimensionListener<R> {

    public void dimensionChanged(final DimensionEvent<R> dimensionEvent);

    void selectedCountChanged();
}
