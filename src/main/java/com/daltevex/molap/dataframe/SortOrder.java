package com.daltevex.molap.dataframe;

/**
 * Sort order.
 *
 * @see com.daltevex.molap.dataframe.SingleSortKey
 */
public enum SortOrder {
    /**
     * Ascending comparison.
     */
    ASCENDING,
    /**
     * Descending comparison.
     */
    DESCENDING,
    /**
     * "No comparison"
     */
    UNSORTED;
}
