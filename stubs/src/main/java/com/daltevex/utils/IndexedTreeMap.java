// Small working replacement for the maker's com.daltevex.utils library, which can't be had here.
package com.daltevex.utils;

import java.util.Comparator;
import java.util.TreeMap;

public class IndexedTreeMap<K, V> extends TreeMap<K, V> implements IndexedNavigableMap<K, V> {

    public IndexedTreeMap(Comparator<? super K> comparator) {
        super(comparator);
    }
}
