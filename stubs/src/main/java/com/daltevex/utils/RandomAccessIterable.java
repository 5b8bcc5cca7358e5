// Small working replacement for the maker's com.daltevex.utils library, which can't be had here.
package com.daltevex.utils;

/**
 * An iterable that knows its size.
 */
public interface RandomAccessIterable<T> extends Iterable<T> {
    int size();
}
