/*
 * Keeps unique keys in a TreeMap sorted by their natural order, mapping each key to the position
 * it had in the constructor arguments. Address lookups go through the map, while getKey, head,
 * tail and keepAddresses walk the keys in sorted order.
 */
package com.daltevex.molap.index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A Index which stores a list of unique objects of type <code>K</code>
 *
 */
public class SortedUniqueIndex<K> extends AbstractUniqueIndex<K> {

    private final NavigableMap<K, Integer> map;

    /**
     * Create an index for the given <code>keys</code>.
     * @param keys
     * @throws IllegalStateException if keys are not unique
     */
    public SortedUniqueIndex(K... keys) {
        this.map = new TreeMap<>();
        for (int i = 0; i < keys.length; i++) {
            final K key = keys[i];
            // A duplicate stops construction, so each stored value is the key's first and only
            // position.
            if (map.containsKey(key)) throw new IllegalStateException("Index not unique");
            map.put(key, i);
        }
    }

    private SortedUniqueIndex(NavigableMap<K, Integer> index) {
        this.map = index;
    }

    public boolean contains(K key) {
        return map.containsKey(key);
    }

    public int getAddress(K key) {
        if (!map.containsKey(key)) {
            return -1;
        }
        return map.get(key);
    }

    public UniqueIndex<K> head(int count) {
        count = Math.min(count, map.size());
        if (count <= 0) return new SortedUniqueIndex<K>();
        final Iterator<K> iterator = map.navigableKeySet().iterator();
        K k = null;
        for (int i = 0; i < count; i++) {
            k = iterator.next();
        }
        // The result is built on this map's headMap up to the count-th sorted key, so the stored
        // addresses are kept. For example, keys c, a, b stored at 0, 1, 2 give head(2) = {a:1,
        // b:2}.
        return new SortedUniqueIndex<>(map.headMap(k, true));
    }
    public UniqueIndex<K> tail(int count) {
        count = Math.min(count, map.size());
        if (count <= 0) return new SortedUniqueIndex<K>();
        final Iterator<K> iterator = map.navigableKeySet().descendingIterator();
        K k = null;
        for (int i = 0; i < count; i++) {
            k = iterator.next();
        }
        // The descending walk stops on the count-th largest key, so the tailMap from it holds the
        // last count keys.
        return new SortedUniqueIndex<>(map.tailMap(k, true));
    }

    @Override
    public UniqueIndex<K> keepAddresses(int[] addresses) {
        final List<K> keys = new ArrayList<K>();
        for (int address : addresses) {
            keys.add(getKey(address));
        }
        return new SortedUniqueIndex<K>((K[]) keys.toArray());
    }

    /**
     * Returns the i-th key in sorted order.
     */
    @Override
    public K getKey(int i) {
        final Iterator<K> iterator = map.navigableKeySet().iterator();
        // Walks i steps from the smallest key and stops early at the end. A negative or too large
        // i yields null.
        for (int k = 0; k < i && iterator.hasNext(); k++) {
            iterator.next();
        }
        return i >= 0 && iterator.hasNext() ? iterator.next() : null;
    }

    @Override
    public int getSize() {
        return map.size();
    }
}
