package com.daltevex.molap.aggregates.cube;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
* A flyweight Set based on WeakReference
 *
 * Set of weakly referenced elements that hands out one canonical instance per equal value.
*/
public class FlyweightSet<E> extends AbstractSet<E> {
    /**
     * Bucket array of collision chains. Entries hold their values weakly, so a chain can contain
     * entries whose value has already been collected until a lookup, cleanup or rehash unlinks
     * them.
     */
    private Entry<E>[] table;
    /**
     * Counts linked entries, including collected ones that have not been unlinked yet, so it can
     * be higher than the number of live values.
     */
    private int size;
    private int threshold;
    private final float loadFactor;


    /**
     * Creates a new, empty flyweight set
     */
    public FlyweightSet() {
        this.loadFactor = 0.75f;
        // Initial capacity 101 gives threshold (int)(101 * 0.75) = 75.
        table = new Entry[101];
        threshold = 75;
    }

    static final class Entry<E> extends WeakReference<E> {
        final int hash;

        Entry next;

        /**
         * Creates new entry.
         */
        Entry(E referent, int hash, Entry next) {
            super(referent);
            this.hash = hash;
            this.next = next;
        }
    }

    /**
     * Returns the already stored instance equal to the given one, or stores and returns the given one.
     */
    public synchronized E put(E value) {
        if (value == null) {
            return null;
        }
        Entry<E>[] tab = table;
        int hash = hashCode(value);
        // Masking the sign bit keeps the index non-negative for negative hash codes before taking
        // the remainder.
        int index = (hash & 0x7FFFFFFF) % tab.length;

        Entry<E> e = tab[index];
        Entry<E> previous = null;

        while (e != null) {
            E ref = e.get();
            if (ref == null) {
                // the referent has been collected: unlink the stale entry
                if (previous != null) {
                    previous.next = e.next;
                }
                else {
                    tab[index] = e.next;
                }
                size--;
            }
            else {
                // The class check keeps equal values of different classes as separate canonical
                // instances.
                if (e.hash == hash && value.getClass() == ref.getClass() && equals(value, ref)) {
                    return ref;
                }

                previous = e;
            }
            e = e.next;
        }

        // Collected entries still count toward size, so purging them first avoids growing a table
        // that is mostly stale.
        if (size >= threshold) {
            // purge all collected entries before deciding whether to grow
            cleanup();

            if (size >= threshold) {
                // rehash
                rehash();

                // recompute the index
                tab = table;
                // The capacity has changed, so the index computed before the rehash no longer
                // applies.
                index = (hash & 0x7FFFFFFF) % tab.length;
            }
        }

        // Creates the new entry.
        tab[index] = new Entry<E>(value, hash, tab[index]);
        size++;

        return value;
    }
    public Iterator iterator() {
        return new Itr();
    }

    public int size() {
        // Not synchronized, and it may include entries whose values were collected but not yet
        // unlinked.
        return size;
    }

    public boolean contains(Object value) {
        if (value == null) {
            return false;
        }

        // unlinks collected entries as put does, so it takes the same lock
        synchronized (this) {
            Entry<E>[] tab = table;
            E el = (E) value;
            int hash = hashCode(el);
            int index = (hash & 0x7FFFFFFF) % tab.length;
            Entry<E> e = tab[index];
            Entry<E> previous = null;

            while (e != null) {
                E ref = e.get();
                if (ref == null) {
                    // ref has been cleaned up by GC
                    if (previous != null) {
                        previous.next = e.next;
                    }
                    else {
                        tab[index] = e.next;
                    }
                    size--;
                }
                else {
                    if (e.hash == hash && el.getClass() == ref.getClass() && equals(el, ref)) {
                        return true;
                    }

                    previous = e;
                }
                e = e.next;
            }

            return false;
        }
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        Iterator iterator = iterator();

        buffer.append("[");
        for (int i = 0; iterator.hasNext(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(iterator.next());
        }
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Removes from the whole table the entries whose values have been garbage collected.
     */
    private void cleanup() {
        Entry<E>[] tab = table;
        int i = tab.length;
        while (i-- > 0) {
            Entry<E> e = tab[i];
            Entry<E> previous = null;
            while (e != null) {
                if (e.get() == null) {
                    if (previous != null) {
                        previous.next = e.next;
                    }
                    else {
                        tab[i] = e.next;
                    }
                    size--;
                }
                else {
                    previous = e;
                }
                e = e.next;
            }
        }
    }

    /**
     * Rehashes the contents of this set into a larger table. This method is called
     * automatically when the number of values exceeds the capacity and load factor.
     */
    private void rehash() {
        int oldCapacity = table.length;
        Entry<E>[] oldTable = table;

        // Capacity grows as 2n+1, which keeps it odd: 101 becomes 203, with threshold (int)(203 *
        // 0.75) = 152.
        int newCapacity = (oldCapacity << 1) + 1;

        Entry<E>[] newTable = new Entry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        while (oldCapacity-- > 0) {
            for (Entry<E> old = oldTable[oldCapacity]; old != null;) {
                Entry<E> e = old;
                old = old.next;
                E ref = e.get();
                if (ref == null) {
                    // Collected entries are dropped rather than moved, so a rehash also shrinks
                    // size.
                    size--;
                }
                else {
                    int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                    e.next = newTable[index];
                    newTable[index] = e;
                }
            }
        }
    }

    /**
     * This method computes a hashCode for the specified input
     *
     * @param value - an input value for which a hashCode should be computed
     * @return int - hashCode
     */
    protected int hashCode(E value) {
        return value.hashCode();
    }

    /**
     * This method evaluates if two objects are equals to each other
     *
     * @param value1 - first object
     * @param value2 - second object
     * @return boolean - if objects are equal to each other
     */
    protected boolean equals(E value1, E value2) {
        return value1.equals(value2);
    }

    final class Itr implements Iterator {
        /**
         * Walks the array captured at construction, from the last bucket down, without taking the
         * set's lock.
         */
        private final Entry[] table;
        private int index;
        private Entry entry;
        private Object nextValue;
        private FlyweightSet set;

        private Itr() {
            set = FlyweightSet.this;
            table = set.table;
            index = table.length;
        }

        public final boolean hasNext() {
            // skip entries whose referent has been collected
            while (entry == null || (nextValue = entry.get()) == null) {
                if (entry == null) {
                    if (index <= 0) {
                        return false;
                    }
                    entry = table[--index];
                }
                else {
                    entry = entry.next;
                }
            }
            return true;
        }

        public final Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Moves past the returned entry so the next hasNext starts at the following one.
            entry = entry.next;
            return nextValue;
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
