/*
 * Pairs a values array with a UniqueIndex that maps each key to an address in that array. get
 * turns a key into an address and reads values[address], answering null for unknown keys. head and
 * tail keep the same array and narrow only the index, and the arithmetic in AbstractSeries returns
 * instances of this class.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class IndexedSeries<K, V> extends AbstractSeries<K, V> {
    private final V[] values;
    private final UniqueIndex<K> index;
    private final Object name;

    public IndexedSeries(final Object name, final V[] values, final K[] index) {
        this.name = name;
        this.values = values;
        this.index = DefaultUniqueIndex.fromArray(index);
    }

    public IndexedSeries(final Object name, final V[] values, final UniqueIndex<K> index) {
        this.name = name;
        this.values = values;
        this.index = index;
    }

    @Override
    public Object getName() {
        return this.name;
    }

    @Override
    public Class getType() {
        return values.getClass().getComponentType();
    }

    @Override
    public V get(final K key) {
        final int address;
        // A negative address marks a key outside the index.
        if ((address = this.index.getAddress(key)) >= 0) {
            return this.values[address];
        }
        return null; // todo: handle missing
    }

    @Override
    public K getKey(int i) {
        return index.getKey(i);
    }

    @Override
    public int size() {
        return index.getSize();
    }

    @Override
    public int getAddress(K key) {
        return index.getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return this.index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<K, V> head(int count) {
        // Prefixes the name: name p gives "head(p)", and a null name gives "head(null)" through
        // string concatenation.
        return new IndexedSeries<K, V>("head(" + getName() + ")", values, index.head(count));
    }

    @Override
    public Series<K, V> tail(int count) {
        return new IndexedSeries<K, V>("tail(" + getName() + ")", values, index.tail(count));
    }

}
