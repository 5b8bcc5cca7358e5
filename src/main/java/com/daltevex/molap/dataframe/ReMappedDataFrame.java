package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * A view of a data frame that keeps the source's keys and values, but takes its rows and columns, i.e. a subset
 * of them in some order, from a recipe. The indices are built lazily and rebuilt when the recipe or the source
 * changes. Without a recipe, the view has the source's rows and columns.
 */
public class ReMappedDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {

    /**
     * The same as the top-level {@link com.daltevex.molap.dataframe.ReMappedRecipe}.
     */
    public interface ReMappedRecipe<R, C> extends com.daltevex.molap.dataframe.ReMappedRecipe<R, C> {
    }

    protected final DataFrame<R, C, V> dataFrame;
    private com.daltevex.molap.dataframe.ReMappedRecipe<R, C> recipe;
    private UniqueIndex<R> rowIndex;
    private UniqueIndex<C> columnIndex;

    /**
     * Held in a field so the listener lives as long as this view. The source receives it through
     * addWeakDataFrameListener.
     */
    private final DataFrameListener<R, C> dataFrameListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<R, C> event) {
            originalDataFrameChanged();
        }
    };

    public ReMappedDataFrame(DataFrame<R, C, V> dataFrame, com.daltevex.molap.dataframe.ReMappedRecipe<R, C> recipe) {
        this.dataFrame = dataFrame;
        this.recipe = recipe;
        dataFrame.addWeakDataFrameListener(dataFrameListener);
    }

    public DataFrame<R, C, V> getOriginalDataFrame() {
        return dataFrame;
    }

    /**
     * Takes effect at once: the indices are dropped, listeners are told, and the next access
     * builds them from the new recipe. A null recipe falls back to the source's indices.
     */
    protected void setRecipe(com.daltevex.molap.dataframe.ReMappedRecipe<R, C> recipe) {
        this.recipe = recipe;
        updateImmediatelly();
    }

    /**
     * Called when the source has changed.
     */
    protected void originalDataFrameChanged() {
        // The indices are dropped first, so stale ones are not served even if scheduleUpdate is
        // overridden to defer the update.
        invalidate();
        scheduleUpdate();
    }

    /**
     * Drops the indices, which are rebuilt on the next access.
     */
    protected void invalidate() {
        rowIndex = null;
        columnIndex = null;
    }

    /**
     * Brings the view up to date, here at once.
     */
    protected void scheduleUpdate() {
        updateImmediatelly();
    }

    public void updateImmediatelly() {
        invalidate();
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        // The index is built once per change. The view's rows are the ones the recipe returns,
        // while values still come from the source by key.
        if (rowIndex == null) {
            rowIndex = recipe != null ? recipe.buildRowIndex() : dataFrame.getRowIndex();
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe != null ? recipe.buildColumnIndex() : dataFrame.getColumnIndex();
        }
        return columnIndex;
    }

    @Override
    public String getColumnName(C column) {
        return dataFrame.getColumnName(column);
    }

    @Override
    public Class getRowClass(R row) {
        return dataFrame.getRowClass(row);
    }

    @Override
    public Class getColumnClass(C column) {
        return dataFrame.getColumnClass(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        // Reads the source by key, so it also answers for rows or columns that the recipe left
        // out.
        return dataFrame.getValueAt(row, column);
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return dataFrame.getRow(row);
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }
}
