/*
 * Gives unique indexes set operations and key iteration built on getSize, getKey and contains.
 * union, intersection and difference each gather keys in a LinkedHashSet, which keeps first-seen
 * order and drops repeats, and wrap the result in a new DefaultUniqueIndex whose addresses follow
 * that order.
 */
package com.daltevex.molap.index;

import com.daltevex.common.index.AbstractIndex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractUniqueIndex<K> extends AbstractIndex<K> implements UniqueIndex<K> {

    @Override
    public UniqueIndex<K> union(UniqueIndex<K> other) {
        // Keys of this index come first, followed by the keys of other that are not already
        // present. For example, [a,b] union [b,c] gives [a,b,c].
        Set<K> set = new LinkedHashSet<>();
        for (K k : keys()) {
            set.add(k);
        }
        for (K k : other.keys()) {
            set.add(k);
        }
        DefaultUniqueIndex<K> union = new DefaultUniqueIndex<>((K[]) set.toArray());
        return union;
    }

    @Override
    public UniqueIndex<K> intersection(UniqueIndex<K> other) {
        Set<K> set = new LinkedHashSet<>();
        for (K k : keys()) {
            set.add(k);
        }
        // Keeps this index's order. For example, [a,b,c] intersected with [c,a] gives [a,c].
        for (Iterator<K> it = set.iterator(); it.hasNext(); ) {
            K k = it.next();
            if (!other.contains(k)) {
                it.remove();
            }
        }
        DefaultUniqueIndex<K> intersection = new DefaultUniqueIndex<>((K[]) set.toArray());
        return intersection;
    }

    @Override
    public UniqueIndex<K> difference(UniqueIndex<K> other) {
        // For example, [a,b,c] minus [b] gives [a,c].
        Set<K> set = new LinkedHashSet<>();
        for (K k : keys()) {
            if (!other.contains(k)) {
                set.add(k);
            }
        }
        DefaultUniqueIndex<K> difference = new DefaultUniqueIndex<>((K[]) set.toArray());
        return difference;
    }

    @Override
    public Iterable<K> keys() {
        return new Iterable<K>() {

            @Override
            public final Iterator<K> iterator() {
                return new Iterator<K>() {

                    private int position = 0;

                    @Override
                    public final boolean hasNext() {
                        // Keys are read by address from 0 up to getSize() minus 1, and getSize is
                        // checked again on every hasNext call.
                        if (position < getSize()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public final K next() {
                        return getKey(position++);
                    }

                    @Override
                    public final void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

}
