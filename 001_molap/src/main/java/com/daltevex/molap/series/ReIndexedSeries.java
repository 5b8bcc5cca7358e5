package com.daltevex.molap.series;

import com.daltevex.molap.index.Index;

/**
 * A modified Series which uses on-demand indexing (using a ReIndexRecipe)
 */
public class ReIndexedSeries<K, V, X> extends AbstractSeries<K, V> {

    private final Series<X, V> series;
    private final ReIndexRecipe<K> recipe;

    // on-demand
    private Index<K> index;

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
        Index<K> index = getIndex();
        Integer address = index.getAddress(key);
        if (address != null) {
            X x = series.getKey(address);
            return series.get(x);
        }

        return null;
    }

    @Override
    public K getKey(int index) {
        return getIndex().getKey(index);
    }

    @Override
    public Iterable<K> keys() {
        return getIndex().keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<K, V> head(int count) {
        return null;
    }

    @Override
    public Series<K, V> tail(int count) {
        return null;
    }

    private Index<K> getIndex() {
        if (index == null) {
            index = recipe.buildIndex();
        }

        return index;
    }


    public interface ReIndexRecipe<K> {
        Index<K> buildIndex();
    }

}
