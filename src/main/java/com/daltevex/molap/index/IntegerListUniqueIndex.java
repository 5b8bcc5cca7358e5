/*
 * Index over an int array in which a key's address is its position in the array. The array is kept
 * as given, and the reverse map from key to position is built in a Trove TIntIntHashMap on the
 * first contains or getAddress call. head, tail and keepAddresses copy the chosen keys into a new
 * array, so the resulting index starts its addresses at 0.
 */
package com.daltevex.molap.index;

import com.daltevex.common.collection.Iterables;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.hash.TIntIntHashMap;

import java.util.Arrays;

/**
 * An index based on an array of keys.
 *
 */
public class IntegerListUniqueIndex extends AbstractUniqueIndex<Integer> {

    private final AddressMap lookup;
    private final int[] keys;

    public IntegerListUniqueIndex(int[] keys) {
        this.keys = keys;
        this.lookup = new AddressMap();
    }

    @Override
    public boolean contains(Integer key) {
        return lookup.getMap().containsKey(key);
    }

    @Override
    public int getAddress(Integer key) {
        // Checking contains first makes a missing key give -1 rather than the Trove map's no-entry
        // value.
        if (!contains(key)) {
            return -1;
        }
        return lookup.getMap().get(key);
    }

    @Override
    public Iterable<Integer> keys() {
        return Iterables.forIntArray(keys);
    }

    @Override
    public Integer getKey(int address) {
        if (address >= 0 && address < getSize()) {
            return keys[address];
        }

        return null;
    }

    @Override
    public int getSize() {
        return keys.length;
    }

    @Override
    public UniqueIndex<Integer> head(int n) {
        // n is clamped to the array length, so head(10) on 3 keys gives all 3.
        return new IntegerListUniqueIndex(Arrays.copyOf(keys, Math.min(keys.length, n)));
    }

    @Override
    public UniqueIndex<Integer> tail(int n) {
        // For example, tail(2) on [5,7,9] gives [7,9], with addresses 0 and 1.
        n = Math.min(keys.length, n);
        return new IntegerListUniqueIndex(Arrays.copyOfRange(keys, keys.length - n, keys.length));
    }

    @Override
    public UniqueIndex<Integer> keepAddresses(int[] addresses) {
        int[] selectedKeys = new int[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            selectedKeys[i] = keys[addresses[i]];
        }

        return new IntegerListUniqueIndex(selectedKeys);
    }

    private final class AddressMap {

        private TIntIntMap map;

        private IntegerListUniqueIndex index = IntegerListUniqueIndex.this;

        /**
         * Synchronized so that concurrent first calls build the map only once. A repeated key maps
         * to its last position because put overwrites, so [4,4] gives 4->1.
         */
        public final synchronized TIntIntMap getMap() {
            if (map == null) {
                map = new TIntIntHashMap(index.keys.length);
                for (int i = 0; i < index.keys.length; i++) {
                    int key = index.keys[i];
                    map.put(key, i);
                }
            }
            return map;
        }
    }
}
