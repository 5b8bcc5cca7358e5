// Small working replacement for the maker's com.daltevex.utils library, which can't be had here.
package com.daltevex.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Views of lists and arrays as {@link RandomAccessIterable}s.
 */
public final class RandomAccessIterables {

    private RandomAccessIterables() {
    }

    public static <T> RandomAccessIterable<T> forList(final List<T> list) {
        return new RandomAccessIterable<T>() {
            @Override
            public int size() {
                return list.size();
            }

            @Override
            public Iterator<T> iterator() {
                return list.iterator();
            }
        };
    }

    /**
     * @param array the elements, or null for none
     */
    public static <T> RandomAccessIterable<T> forArray(final T[] array) {
        return forList(array != null ? Arrays.asList(array) : Collections.<T>emptyList());
    }
}
