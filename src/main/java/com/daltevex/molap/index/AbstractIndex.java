/*
 * Gives index types set operations and a key iterator built only on getKey and getSize. Union and
 * intersection copy keys into a HashSet and wrap the result in a new DefaultIndex. The result's
 * order therefore follows hash iteration, and its addresses are 0 to n-1 in that order.
 */
package com.daltevex.molap.index;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractIndex<K> implements Index<K> {

    public Index<K> union(Index<K> other) {
        Set<K> keys = new HashSet<K>();
        for (K k : keys()) {
            keys.add(k);
        }
        for (K k : other.keys()) {
            keys.add(k);
        }
        K[] array = (K[]) keys.toArray();
        return new DefaultIndex<K>(array);
    }

    @Override
    public Index<K> intersection(Index<K> other) {
        // Duplicates collapse here, and a key is kept only if the other index contains it.
        Set<K> clone = new HashSet<K>();
        for (K k : keys()) {
            clone.add(k);
        }
        Iterator<K> it = clone.iterator();
        while (it.hasNext()) {
            if (!other.contains(it.next())) {
                it.remove();
            }
        }
        K[] array = (K[]) clone.toArray();
        return new DefaultIndex<K>(array);
    }

    @Override
    public Iterable<K> keys() {
        return new Iterable<K>() {
            @Override
            public Iterator<K> iterator() {
                return new Iterator<K>() {
                    // This is a position counter. The size is reread on every hasNext, so
                    // iteration follows the index's current size.
                    int i = 0;

                    @Override
                    public boolean hasNext() {
                        return i < getSize();
                    }

                    @Override
                    public K next() {
                        return getKey(i++);
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };

            }
        };

    }


}
