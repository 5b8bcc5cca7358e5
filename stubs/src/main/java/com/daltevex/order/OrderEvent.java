// Small working replacement for the maker's com.daltevex.order library, which can't be had here.
package com.daltevex.order;

public class OrderEvent<C> {
}
