/*
 * Declares a series whose value at a given key can be assigned after creation.
 */
package com.daltevex.molap.series;

public interface MutableSeries<K, V> extends Series<K, V> {

    void set(K key, V value);
}
