/*
 * Maps each distinct key to an int address through an ObjectIntMap and keeps the keys in address
 * order in a List. Both are held by an inner Backing that creates each one on first use. The
 * constructors differ in what they build eagerly and in how they treat repeated keys: the Iterable
 * form keeps the first occurrence, the List form uses the given list as is, the varargs form
 * follows a Duplicate policy, and the comparator form sorts the keys and assigns addresses only
 * when an address is first requested. head, tail, keepAddresses and remove build their result from
 * a ready-made map and list through the private constructor.
 */
package com.daltevex.molap.index;

import com.daltevex.molap.util.CollectionFactory;
import com.daltevex.molap.util.ObjectIntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unique index that contains only unique keys, implemented with a hash map.
 *
 */
public class DefaultUniqueIndex<K> extends AbstractUniqueIndex<K> {

    private final Backing backing;

    public DefaultUniqueIndex(final Iterable<K> keys, boolean includeNull) {
        // Addresses count only the keys that are kept, so skipped nulls and repeats leave no gaps.
        // For example, [x,null,x,y] with includeNull false gives x->0 and y->1.
        final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(10, 0.50f, -1);
        final ArrayList items = new ArrayList();
        int count = 0;
        for (K item : keys) {
            // A null key is skipped unless includeNull is true, and a repeated key is skipped in
            // every case.
            if (!(!includeNull && item == null) && !map.containsKey(item)) {
                map.put(item, count++);
                items.add(item);
            }
        }

        backing = new Backing() {

            @Override
            protected final ObjectIntMap<K> createMap() {
                return map;
            }

            @Override
            protected final List<K> createList() {
                return items;
            }
        };

        assert getSize() >= 0;
    }

    /**
     * The given list itself becomes the key list. The map is built from it only when map() is
     * first called, and each new key gets the next running count.
     */
    public DefaultUniqueIndex(final List<K> keys) {
        backing = new Backing() {

            @Override
            protected final ObjectIntMap<K> createMap() {
                final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(keys.size(), 0.50f, -1);
                int count = 0;
                for (K item : keys) {
                    if (!map.containsKey(item)) {
                        map.put(item, count++);
                    }
                }

                return map;
            }

            @Override
            protected final List<K> createList() {
                return keys;
            }
        };

        assert getSize() >= 0;
    }

    /**
     * Callers hand in the keys as an Object[], e.g. from toArray().
     */
    @SuppressWarnings("unchecked")
    public static <K> DefaultUniqueIndex<K> fromArray(Object[] array) {
        // The cast does not check element types. The array goes to the varargs constructor, so the
        // UseFirstWarn policy applies.
        final K[] keys = (K[]) array;
        return new DefaultUniqueIndex<>(keys);
    }

    private static String toString(Object[] keys) {
        return Arrays.toString(keys);
    }

    @SafeVarargs
    public DefaultUniqueIndex(final K... keys) {
        // Under the default UseFirstWarn policy the first occurrence keeps its address, and a
        // stack trace is printed for each repeat.
        this(Duplicate.UseFirstWarn, keys);
    }

    @SafeVarargs
    public DefaultUniqueIndex(Duplicate duplicate, final K... keys) {
        // Addresses here are array positions i, not a running count. For example, [a,a,b] under
        // UseFirstWarn gives a->0 and b->2, with the list [a,b].
        final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(keys != null ? keys.length : 0, 0.50f, -1);
        final ArrayList items = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];
            if (!map.containsKey(key)) {
                map.put(key, i);
                items.add(key);
            } else {
                switch (duplicate) {
                    // RemoveFirst and UseLast behave the same way: the key moves to the end of the
                    // list and takes its later position, and only the printed message differs.
                    // RemoveLast keeps the first occurrence and only prints.
                    case RemoveFirst:
                        map.put(key, i);
                        items.remove(key);
                        items.add(key);
                        System.out.println("Index not unique for value " + key + " (address=" + i + "): will remove first");
                        break;
                    case RemoveLast:
                        System.out.println("Index not unique for value " + key + " (address=" + i + "): will remove last");
                        break;
                    case UseFirstWarn:
                        try {
                            // The exception is thrown and caught on the spot so that its stack
                            // trace, with all the keys, is printed while construction goes on.
                            throw new IllegalStateException("Index not unique for value " + key + " (address=" + i + "): keys=" + toString(keys));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        break;
                    case UseLast:
                        map.put(key, i);
                        items.remove(key);
                        items.add(key);
                        System.out.println("Index not unique for value " + key + " (address=" + i + "): will use last");
                        break;
                    case ThrowException:
                        // Only this policy stops construction.
                        throw new IllegalStateException("Index not unique for value " + key + " (address=" + i + ")");
                }
            }
        }

        backing = new Backing() {

            @Override
            protected final ObjectIntMap<K> createMap() {
                return map;
            }

            @Override
            protected final List<K> createList() {
                return items;
            }
        };

        assert getSize() >= 0;
    }

    /**
     * The list holds the source keys sorted by the comparator. The map starts with -1 for every
     * key, and fill later writes the sorted positions. size is overridden to count map entries, so
     * getSize does not force the sort.
     */
    public DefaultUniqueIndex(final UniqueIndex<K> keys, final Comparator<K> comparator) {
        backing = new Backing() {

            @Override
            public final int size() {
                return map().size();
            }

            @Override
            protected final ObjectIntMap<K> createMap() {
                final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(keys.getSize(), 0.50f, -1);
                for (K item : keys.keys()) {
                    map.put(item, -1);
                }

                return map;
            }

            @Override
            protected final void fill(ObjectIntMap<K> map) {
                // With natural order, the source [c,a,b] gives the list [a,b,c] and the map a->0,
                // b->1, c->2.
                List<K> items = list();
                for (int k = 0; k < items.size(); k++) {
                    map.put(items.get(k), (k));
                }
            }

            @Override
            protected final List<K> createList() {
                final List items = new ArrayList();
                for (K item : keys.keys()) {
                    items.add(item);
                }

                Collections.sort(items, comparator);

                return items;
            }
        };

        assert getSize() >= 0;
    }

    /**
     * Takes a map and list that the caller has already built to match each other, as head, tail,
     * keepAddresses and remove do.
     */
    private DefaultUniqueIndex(final ObjectIntMap map, final ArrayList items) {
        backing = new Backing() {

            @Override
            protected final ObjectIntMap<K> createMap() {
                return map;
            }

            @Override
            protected final List<K> createList() {
                return items;
            }
        };

        assert getSize() >= 0;
    }

    @Override
    public boolean contains(K key) {
        // Uses only the map, so in the comparator form it answers correctly before fill runs,
        // because every key is already present with -1.
        return backing.map().containsKey(key);
    }

    @Override
    public int getAddress(K key) {
        // Goes through addressOf, which runs fill once before the first lookup.
        return backing.addressOf(key);
    }

    @Override
    public Iterable<K> keys() {
        return backing.list();
    }

    @Override
    public K getKey(int address) {
        // An address out of range returns null instead of throwing.
        if (address >= 0 && address < getSize()) {
            return backing.list().get(address);
        }

        return null;
    }

    @Override
    public int getSize() {
        return backing.size();
    }

    @Override
    public UniqueIndex<K> head(int n) {
        final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(n, 0.50f, -1);
        final ArrayList items = new ArrayList();
        // Reads positions 0 up to n minus 1 directly, so n must not exceed getSize().
        for (int i = 0; i < n; i++) {
            K key = backing.list().get(i);
            map.put(key, getAddress(key));
            items.add(key);
        }

        return new DefaultUniqueIndex<>(map, items);
    }

    @Override
    public UniqueIndex<K> tail(int n) {
        final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(n, 0.50f, -1);
        final ArrayList items = new ArrayList();
        // Takes the last n keys and keeps their order, so tail(2) of [a,b,c] has the list [b,c].
        for (int i = n - 1; i >= 0; i--) {
            K key = backing.list().get(backing.list().size() - 1 - i);
            map.put(key, getAddress(key));
            items.add(key);
        }

        return new DefaultUniqueIndex<>(map, items);
    }

    @Override
    public UniqueIndex<K> keepAddresses(int[] addresses) {
        final ObjectIntMap map = CollectionFactory.getInstance().createObjectIntMap(addresses.length, 0.50f, -1);
        final ArrayList items = new ArrayList();
        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            K key = backing.list().get(address);
            // New addresses are positions in the addresses array. For example,
            // keepAddresses([2,0]) on [a,b,c] gives c->0 and a->1.
            map.put(key, i);
            items.add(key);
        }

        return new DefaultUniqueIndex<>(map, items);
    }

    public DefaultUniqueIndex<K> remove(K... uniqueIndexToRemove) {
        ArrayList<K> items = new ArrayList<>(backing.list());
        // Builds the remaining keys from a copy of the current list, in the same order, so this
        // index is left unchanged.
        items.removeAll(Arrays.asList(uniqueIndexToRemove));
        ObjectIntMap map = backing.map().copy(uniqueIndexToRemove);
        return new DefaultUniqueIndex<>(map, items);
    }

    /**
     * Creates map and list at most once each, on the first call of map() and list(). fill runs
     * once, before the first address lookup.
     */
    private abstract class Backing {

        private ObjectIntMap<K> map;
        private List<K> list;
        private boolean filled;
        private DefaultUniqueIndex owner = DefaultUniqueIndex.this;

        public final ObjectIntMap<K> map() {
            if (map == null) {
                map = createMap();
            }
            return map;
        }

        public final List<K> list() {
            if (list == null) {
                list = createList();
            }
            return list;
        }

        public final int addressOf(K key) {
            ObjectIntMap m = map();
            if (!filled) {
                fill(m);
                filled = true;
            }

            return m.get(key);
        }

        /**
         * By default the size is the list size, which forces createList on first use.
         */
        public int size() {
            return list().size();
        }

        protected abstract ObjectIntMap<K> createMap();

        protected abstract List<K> createList();

        protected void fill(ObjectIntMap<K> map) {
            // default: To be implemented by subclass if required
        }
    }
}
