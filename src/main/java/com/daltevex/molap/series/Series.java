package com.daltevex.molap.series;

/**
 * Generic interface of a Series, i.e. a data collection with a name and values.
 *
 * Underlying data values are typed.
 *
 * Create using the SeriesFactory.
 *
 * @param <K> Key (or index) type
 * @param <V> Value type
 */
public interface Series<K, V> {

    public Object getName();

    /**
     *
     * @return Element type
     */
    public Class getType();

    public V get(K key);

    /**
     * Key stored at address i, for i in 0..size()-1.
     */
    public K getKey(int i);

    public int size();

    /**
     * Inverse of getKey; callers in this package treat a negative result as a missing key.
     */
    public int getAddress(K key);

    public Iterable<K> keys();

    /**
     * The key at address a of the result takes the value held at address a of this series.
     */
    public <L> Series<L, V> reindex(L... keys);

    public Integer count();

    public Double sum();

    public Double mean();

    public Double meanAbsoluteDeviation();

    public V median();

    public V min();

    public V max();

    public Integer countUnique();


    public K indexMin();

    public K indexMax();

    public Series<K, V> head(int count);

    public Series<K, V> tail(int count);

    public Series<K, Double> add(Series<K, V> v);

    public Series<K, Double> subtract(Series<K, V> v);

    public Series<K, Double> multiply(Series<K, V> v);

    public Series<K, Double> divide(Series<K, V> v);

    public Series<K, Double> divide(Double v);

    public Series<K, Double> pow(Double exp);

    public void print();
}
