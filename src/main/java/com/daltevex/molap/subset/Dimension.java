/*
 * Contract for a filter dimension: its name, the row positions it keeps active, reduction against
 * other dimensions' active positions, index rebuilding, filter clearing, and listeners held
 * strongly or weakly.
 */
package com.daltevex.molap.subset;

import com.daltevex.timer.CPTimer;

public interface Dimension<Row> {

    public String getName();

    public void setUpdateTimer(CPTimer updateTimer);

    public int[] getActiveIndices();

    public boolean isReducable();

    public void reduce(int[] activeIndices);

    public void markDirty();

    public void materializeIndex();

    public void filterAll();

    public void addDimensionListener(DimensionListener<Row> dimensionListener);

    public void addWeakDimensionListener(DimensionListener<Row> dimensionListener);

    public void removeDimensionListener(DimensionListener<Row> dimensionListener);

    void removeDimensionListeners();
}
