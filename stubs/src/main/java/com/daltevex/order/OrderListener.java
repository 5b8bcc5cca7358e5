// Small working replacement for the maker's com.daltevex.order library, which can't be had here.
package com.daltevex.order;

public interface OrderListener<C> {

    void orderChanged(OrderEvent<C> event);

    void orderVisibility(OrderEvent<C> event);

    void orderAdded(OrderEvent<C> event);

    void orderRemoved(OrderEvent<C> event);
}
