/*
 * Keeps keys in a TreeMap so they are ordered by natural ordering, while each key's address stays
 * its position in the constructor arguments. head and tail find a boundary key by walking the
 * sorted keys, then return an index over a view of the same map.
 */
package com.daltevex.molap.index;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * An index implementation backed by a TreeMap
 */
public class SortedIndex<K> extends AbstractIndex<K> {

    private final NavigableMap<K, Integer> index;

    public SortedIndex(K ... keys) {
        index = new TreeMap<K, Integer>();
        // For the keys b, a, the map holds a at address 1 and b at address 0, and iterates a
        // first.
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];
            if (index.containsKey(key)) {
                throw new IllegalStateException("Index not unique");
            }
            index.put(key, i);
        }
    }

    private SortedIndex(NavigableMap<K, Integer> index) {
        this.index = index;
    }

    @Override
    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public Integer getAddress(K key) {
        return index.get(key);
    }

    @Override
    public Index<K> head(int count) {
        // Clamped to the size; a zero or negative count gives an empty index.
        count = Math.min(count, index.size());
        if (count <= 0) {
            return new SortedIndex<K>();
        }
        Iterator<K> iterator = index.navigableKeySet().iterator();
        K to = null;
        for (int i = 0; i < count; i++) {
            // After the loop this holds the count-th smallest key, which is the inclusive end of
            // the head.
            to = iterator.next();
        }
        return new SortedIndex<K>(index.headMap(to, true));
    }

    @Override
    public Index<K> tail(int count) {
        count = Math.min(count, index.size());
        if (count <= 0) {
            return new SortedIndex<K>();
        }
        Iterator<K> iterator = index.navigableKeySet().descendingIterator();
        K from = null;
        for (int i = 0; i < count; i++) {
            from = iterator.next();
        }
        return new SortedIndex<K>(index.tailMap(from, true));
    }

    @Override
    public K getKey(int i) {
        return null;
    }

    @Override
    public int getSize() {
        return index.size();
    }
}
