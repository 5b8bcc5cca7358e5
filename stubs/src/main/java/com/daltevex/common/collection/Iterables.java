// Small working replacement for the maker's com.daltevex.common.collection library, which can't be had here.
package com.daltevex.common.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Helpers for {@link Iterable}s.
 */
public final class Iterables {

    /**
     * A predicate deciding whether an element is kept by {@link #conditional(Iterable, Condition)}.
     */
    public interface Condition<T> {
        boolean apply(T element);
    }

    private Iterables() {
    }

    public static <T> Iterable<T> forArray(final T... array) {
        return Arrays.asList(array);
    }

    public static Iterable<Integer> forIntArray(final int[] array) {
        return new Iterable<Integer>() {
            @Override
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {
                    private int position = 0;

                    @Override
                    public boolean hasNext() {
                        return position < array.length;
                    }

                    @Override
                    public Integer next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return array[position++];
                    }
                };
            }
        };
    }

    public static <T> Object[] makeArray(final Iterable<T> iterable) {
        final List<T> list = new ArrayList<T>();
        for (T element : iterable) {
            list.add(element);
        }
        return list.toArray();
    }

    /**
     * A lazy view of the elements of an iterable that satisfy a condition.
     */
    public static <T> Iterable<T> conditional(final Iterable<T> iterable, final Condition<T> condition) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                final Iterator<T> source = iterable.iterator();
                return new Iterator<T>() {
                    private T next;
                    private boolean ready;

                    @Override
                    public boolean hasNext() {
                        while (!ready && source.hasNext()) {
                            final T candidate = source.next();
                            if (condition.apply(candidate)) {
                                next = candidate;
                                ready = true;
                            }
                        }
                        return ready;
                    }

                    @Override
                    public T next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        ready = false;
                        return next;
                    }
                };
            }
        };
    }
}
