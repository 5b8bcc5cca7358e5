package com.daltevex.molap.index;

import com.daltevex.common.index.Index;

/**
 * A Index which stores a list of unique objects of type <code>K</code>.
 * Each object can be found in this index exactly once.
 *
 */
public interface UniqueIndex<K> extends Index<K> {

    /**
     * Method to resolve duplicates in case a duplicate was found.
     *
     */
    enum Duplicate {
        /**
         * Remove all first
         */
        RemoveFirst,

        /**
         * Remove all last
         */
        RemoveLast,

        /**
         * Use the value of the first key
         */
        UseFirst,

        /**
         * Use the value of the first key and print a warning
         */
        UseFirstWarn,

        /**
         * Use the value of the last value
         */
        UseLast,

        /**
         * Throw an exception
         */
        ThrowException
    }

    /**
     * Contains checks if the vector contains the <code>key</code> and if so returns the index.
     * Otherwise it returns -1.
     * @param key key to be found
     * @return index of key in this list or -1 if element could not be found.
     */
    int getAddress(K key);

    /**
     * Each operation returns a UniqueIndex, so every result keeps the rule that a key appears at
     * most once.
     */
    UniqueIndex<K> head(int count);

    UniqueIndex<K> tail(int count);

    UniqueIndex<K> union(UniqueIndex<K> other);

    UniqueIndex<K> intersection(UniqueIndex<K> other);

    UniqueIndex<K> difference(UniqueIndex<K> other);

    UniqueIndex<K> keepAddresses(int[] addresses);
}
