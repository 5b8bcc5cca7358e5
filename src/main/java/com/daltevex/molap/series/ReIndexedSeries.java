/*
 * Presents a wrapped series under a different set of keys, where the key at address a maps to
 * whatever key the wrapped series has at address a. The new index comes from a recipe that is
 * called on first use and then cached. Size, addresses and keys come from this index, not from the
 * wrapped series. Reindexing, head and tail wrap this view again, so views can be chained.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * A modified Series which uses on-demand indexing (using a ReIndexRecipe)
 */
public class ReIndexedSeries<K, V, X> extends AbstractSeries<K, V> {

    public static interface ReIndexRecipe<K> {

        public UniqueIndex<K> buildIndex();

    }

    private final Series<X, V> series;
    private final ReIndexRecipe<K> recipe;

    // on-demand
    private UniqueIndex<K> index;

    public ReIndexedSeries(Series<X, V> series, ReIndexRecipe<K> recipe) {
        this.series = series;
        this.recipe = recipe;
    }

    @Override
    public Object getName() {
        return series.getName();
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public V get(K key) {
        // Example: with the index keys "a", "b", get("b") finds address 1, takes the wrapped
        // series' key at address 1, and reads its value.
        final int address = getIndex().getAddress(key);
        if (address >= 0) {
            X x = series.getKey(address);
            return series.get(x);
        }
        // A negative address means the key is not in this view's index.
        return null;
    }

    public K getKey(int i) {
        return getIndex().getKey(i);
    }

    @Override
    public int size() {
        return getIndex().getSize();
    }

    @Override
    public int getAddress(K key) {
        return getIndex().getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return getIndex().keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<K, V> head(int count) {
        return over(this, getIndex().head(count));
    }

    @Override
    public Series<K, V> tail(int count) {
        return over(this, getIndex().tail(count));
    }

    /**
     * A series under the keys of an index, whose key at address a has the value of the series' key at address a.
     */
    static <K, V, X> Series<K, V> over(Series<X, V> series, final UniqueIndex<K> index) {
        // The recipe returns a fixed index, so here the lazy build only delays handing it over.
        return new ReIndexedSeries<K, V, X>(series, new ReIndexRecipe<K>() {
            @Override
            public UniqueIndex<K> buildIndex() {
                return index;
            }
        });
    }

    private UniqueIndex<K> getIndex() {
        if (index == null) {
            index = recipe.buildIndex();
        }
        return index;
    }
}
