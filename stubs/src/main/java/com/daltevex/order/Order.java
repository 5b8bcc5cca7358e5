// Small working replacement for the maker's com.daltevex.order library, which can't be had here.
package com.daltevex.order;

/**
 * An ordering of items, e.g. of the columns a user sees; iterating gives the visible items in order.
 */
public interface Order<C> extends Iterable<C> {

    void addWeakOrderListener(OrderListener<C> listener);
}
