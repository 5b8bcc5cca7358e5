/*
 * Stores keys in a list for position lookups and in a hash map from key to address, where an
 * address is the key's position in the key array used to build the index. Indexes derived by head,
 * tail and remove copy addresses over rather than renumbering them, so a key's address can differ
 * from its position in the new list.
 */
package com.daltevex.molap.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default index implementation
 */
public class DefaultIndex<K> extends AbstractIndex<K> {

    private final Map<K, Integer> index;
    private final List<K> list;

    public DefaultIndex(K... keys) {
        index = new HashMap<K, Integer>();
        list = new ArrayList<K>();
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];
            // Duplicate keys are rejected; the message names the key and the position of its
            // second occurrence.
            if (index.containsKey(key)) {
                throw new IllegalStateException("Index not unique for value " + key + " (address=" + i + ")");
            }
            index.put(key, i);
            list.add(key);
        }
    }

    public DefaultIndex(Index<K> index, Comparator<K> comparator) {
        this.index = new HashMap<K, Integer>();
        this.list = new ArrayList<K>();
        for (K key : index.keys()) {
            // Addresses come from the source index and are kept after sorting, so getKey(i) and
            // getAddress may no longer agree.
            this.index.put(key, index.getAddress(key));
            this.list.add(key);
        }
        Collections.sort(this.list, comparator);
    }

    private DefaultIndex(Map<K, Integer> index, List<K> list) {
        this.index = index;
        this.list = list;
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
    public Iterable<K> keys() {
        return list;
    }

    @Override
    public K getKey(int i) {
        if (i >= 0 && i < list.size()) {
            return list.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public Index<K> head(int count) {
        HashMap<K, Integer> index = new HashMap<K, Integer>();
        List<K> list = new ArrayList<K>();

        // count must not exceed the size, or list.get throws IndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            K key = this.list.get(i);
            Integer loc = getAddress(key);
            index.put(key, loc);
            list.add(key);
        }
        return new DefaultIndex<K>(index, list);
    }

    @Override
    public Index<K> tail(int count) {
        HashMap<K, Integer> index = new HashMap<K, Integer>();
        List<K> list = new ArrayList<K>();

        for (int i = 0; i < count; i++) {
            // Walks from the end. For keys a, b, c, d and count 2 it collects d then c, and each
            // keeps its address of 3 or 2.
            K key = this.list.get(this.list.size() - 1 - i);
            Integer loc = getAddress(key);
            index.put(key, loc);
            list.add(key);
        }
        // the last keys keep their order
        Collections.reverse(list);

        return new DefaultIndex<K>(index, list);
    }

    public DefaultIndex<K> remove(K ... keys) {
        List<K> removed = new ArrayList<K>(list);
        // Removes every occurrence. For keys a, b, c, removing b leaves c at position 1 but still
        // at address 2.
        removed.removeAll(Arrays.asList(keys));
        // the removed keys leave the addresses too, which the new index owns
        Map<K, Integer> index = new HashMap<K, Integer>(this.index);
        index.keySet().removeAll(Arrays.asList(keys));
        return new DefaultIndex<K>(index, removed);
    }
}
