// Small working replacement for the maker's com.daltevex.common.index library, which can't be had here.
package com.daltevex.common.index;

/**
 * An ordered set of keys, each of which stands at an address from 0 to getSize() - 1.
 *
 * @param <K> the type of keys.
 */
public interface Index<K> {

    boolean contains(K key);

    K getKey(int address);

    int getSize();

    Iterable<K> keys();
}
