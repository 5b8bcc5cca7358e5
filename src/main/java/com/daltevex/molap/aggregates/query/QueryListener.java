/*
 * Declares one callback, queryChanged, which takes no arguments and returns nothing.
 */
package com.daltevex.molap.aggregates.query;

public interface QueryListener {

    void queryChanged();
}
