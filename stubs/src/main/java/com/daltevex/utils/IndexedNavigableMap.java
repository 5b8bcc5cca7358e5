// Small working replacement for the maker's com.daltevex.utils library, which can't be had here.
package com.daltevex.utils;

import java.util.NavigableMap;

/**
 * A navigable map, whose sub-maps let a caller find the keys in a range.
 */
public interface IndexedNavigableMap<K, V> extends NavigableMap<K, V> {
}
