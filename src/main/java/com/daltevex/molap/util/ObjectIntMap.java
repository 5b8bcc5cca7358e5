package com.daltevex.molap.util;

import gnu.trove.map.hash.TObjectIntHashMap;

/**
 * A hash map from objects to primitive ints, which answers its no-entry value for a missing key.
 *
 * @param <K> the type of keys.
 */
public class ObjectIntMap<K> extends TObjectIntHashMap<K> {

    public ObjectIntMap(int capacity, float loadFactor, int noEntryValue) {
        super(capacity, loadFactor, noEntryValue);
    }

    /**
     * @return a copy of this map without the given keys
     */
    public ObjectIntMap<K> copy(K... without) {
        // The copy keeps the load factor and the no-entry value, so a missing key answers the same
        // value in both maps.
        final ObjectIntMap<K> copy = new ObjectIntMap<K>(size(), _loadFactor, getNoEntryValue());
        copy.putAll(this);
        // Keys that are absent leave the copy unchanged. With no keys given, the result is a full
        // copy.
        for (K key : without) {
            copy.remove(key);
        }
        return copy;
    }
}
