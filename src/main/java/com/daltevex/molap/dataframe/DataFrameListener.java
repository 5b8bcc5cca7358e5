package com.daltevex.molap.dataframe;

/**
 * Listens to the changes of a {@link DataFrame}.
 *
 * @param <R> row key type
 * @param <C> column key type
 */
public interface DataFrameListener<R, C> {

    /**
     * Called for each change that the frame reports to its listeners.
     */
    void dataFrameChanged(DataFrameEvent<R, C> event);
}
