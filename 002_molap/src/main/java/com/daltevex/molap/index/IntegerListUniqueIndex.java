package com.daltevex.molap.index;

import com.daltevex.utils.Iterables;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.hash.TIntIntHashMap;

import java.util.Arrays;

public class IntegerListUniqueIndex extends AbstractUniqueIndex<Integer> {

    private final AddressMap addresses;
    private final int[] keys;

    public IntegerListUniqueIndex(final int[] keys) {
        this.keys = keys;
        this.addresses = new AddressMap();
    }

    @Override
    public boolean contains(Integer object) {
        return addresses.get().containsKey(object);
    }

    @Override
    public int getAddress(Integer key) {
        return addresses.get().get(key);
    }

    @Override
    public Iterable<Integer> keys() {
        return Iterables.forIntArray(keys);
    }

    @Override
    public Integer getKey(int address) {
        if (address < 0 || address >= getSize()) {
            return null;
        }
        return keys[address];
    }

    @Override
    public int getSize() {
        return keys.length;
    }

    @Override
    public UniqueIndex<Integer> head(int n) {
        return new IntegerListUniqueIndex(Arrays.copyOf(keys, Math.min(keys.length, n)));
    }

    @Override
    public UniqueIndex<Integer> tail(int n) {
        return new IntegerListUniqueIndex(Arrays.copyOfRange(keys, keys.length - n, keys.length));
    }

    @Override
    public UniqueIndex<Integer> keepAddresses(int[] addresses) {
        int[] keepKeys = new int[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            keepKeys[i] = keys[addresses[i]];
        }
        return new IntegerListUniqueIndex(keepKeys);
    }


    final class AddressMap {

        private TIntIntMap map;

        public synchronized final TIntIntMap get() {
            if (map == null) {
                this.map = new TIntIntHashMap(keys.length);
                for (int i = 0; i < keys.length; i++) {
                    int key = keys[i];
                    this.map.put(key, i);
                }
            }
            return this.map;
        }
    }
}
