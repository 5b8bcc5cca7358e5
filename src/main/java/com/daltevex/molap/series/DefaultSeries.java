/*
 * Wraps a caller's array with an index built over 0 to values.length - 1, so keys are array
 * positions. get and set read and write the array directly, while head and tail pass a narrowed
 * index to reindex, which builds an IndexedSeries over the same array.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * A {@link Series series} of arbitrary objects, that is arbitrary for generic value type, optionally named and using
 * sequential integer as keys.
 *
 * @param <V> Value type, usually created from an  array of values of typed V
 */
public class DefaultSeries<V> extends AbstractSeries<Integer, V> implements MutableSeries<Integer, V> {
    private final Object name;
    private final V[] values;
    private final UniqueIndex<Integer> index;

    public DefaultSeries(final V[] values) {
        this.name = null;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
    }

    public DefaultSeries(final Object name, final V[] values) {
        this.name = name;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return values.getClass().getComponentType();
    }

    @Override
    public V get(final Integer key) {
        // Bypasses the index: a key outside 0 to length - 1 throws ArrayIndexOutOfBoundsException
        // instead of returning null.
        return values[key];
    }

    @Override
    public Integer getKey(int i) {
        return index.getKey(i);
    }

    @Override
    public int size() {
        return index.getSize();
    }

    @Override
    public int getAddress(Integer key) {
        return index.getAddress(key);
    }

    @Override
    public void set(final Integer key, final V value) {
        // Writes into the array passed to the constructor, so the caller and any IndexedSeries
        // built by reindex see the change.
        values[key] = value;
    }

    @Override
    public Iterable<Integer> keys() {
        return this.index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<Integer, V> head(int count) {
        return reindex(index.head(count));
    }

    @Override
    public Series<Integer, V> tail(int count) {
        return reindex(index.tail(count));
    }

    public <K> Series<K, V> reindex(final UniqueIndex<K> index) {
        // The name is kept, and the given index's addresses select entries of the full values
        // array.
        return new IndexedSeries<K, V>(getName(), values, index);
    }

}
