/*
 * Gives a wrapped series a different name and passes every other query straight to it. Reindexing,
 * head and tail rename their results again, so derived series keep this name.
 */
package com.daltevex.molap.series;

public class RenamedSeries<K, V> extends AbstractSeries<K, V> {

    private final Object name;
    private final Series<K, V> series;

    public RenamedSeries(Object name, Series<K, V> series) {
        this.name = name;
        this.series = series;
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public V get(K key) {
        return series.get(key);
    }

    public K getKey(int i) {
        return series.getKey(i);
    }

    @Override
    public int size() {
        return series.size();
    }

    @Override
    public int getAddress(K key) {
        return series.getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return series.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        // Rewrapped because the wrapped series' reindexed result would carry that series' name
        // instead of this one.
        return new RenamedSeries<L, V>(name, series.reindex(keys));
    }

    @Override
    public Series<K, V> head(int count) {
        return new RenamedSeries<K, V>(name, series.head(count));
    }

    @Override
    public Series<K, V> tail(int count) {
        return new RenamedSeries<K, V>(name, series.tail(count));
    }
}
