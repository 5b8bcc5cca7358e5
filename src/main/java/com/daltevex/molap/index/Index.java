package com.daltevex.molap.index;

/**
 * Ordered index
 */
public interface Index<K> {

    /**
     * Boxed so an absent key can be returned as null, as IntegerIndex does.
     */
    public Integer getAddress(K key);

    public Index<K> head(int count);

    public Index<K> tail(int count);

    public Index<K> union(Index<K> other);

    /**
     * @param other
     * @return An index that represents the intersection.
     */
    public Index<K> intersection(Index<K> other);

    public Iterable<K> keys();

    public boolean contains(K key);

    /**
     * i is a position from 0 to getSize()-1.
     */
    public K getKey(int i);

    public int getSize();


}
