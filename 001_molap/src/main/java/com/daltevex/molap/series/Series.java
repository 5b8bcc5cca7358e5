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

    Object getName();

    /**
     *
     * @return Element type
     */
    Class getType();

    V get(K key);

    K getKey(int i);

    Iterable<K> keys();

    <L> Series<L, V> reindex(L... keys);



    Integer count();

    Double sum();

    Double mean();

    Double meanAbsoluteDeviation();

    V median();

    V min();

    V max();

    Integer countUnique();

    K indexMin();

    K indexMax();

    Series<K, V> head(int count);

    Series<K, V> tail(int count);


    Series<K, Double> add(Series<K, V> s2);

    Series<K, Double> subtract(Series<K, V> s2);

    Series<K, Double> multiply(Series<K, V> s2);

    Series<K, Double> divide(Series<K, V> s2);

    Series<K, Double> pow(Double exp);



    void print();

}
