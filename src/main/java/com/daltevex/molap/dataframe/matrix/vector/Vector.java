/*
 * A keyed run of doubles: a position gives a key, and a key gives availability and value.
 */
package com.daltevex.molap.dataframe.matrix.vector;

public interface Vector<K> {
    int size();
    K getKey(int index);
    boolean isAvailable(K key);
    double getDouble(K key);
}
