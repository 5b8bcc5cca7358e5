package com.daltevex.molap.index;

import com.daltevex.molap.util.CollectionFactory;
import com.daltevex.molap.util.ObjectIntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultUniqueIndex<K> extends AbstractUniqueIndex<K> {

    private final Addresses addresses;


    public DefaultUniqueIndex(Iterable<K> keys, boolean includeNull) {
        final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(10, 0.5F, -1);
        final List<K> k = new ArrayList();
        int counter = 0;
        for (final K key : keys) {
            if (!includeNull && key == null) {
                continue;
            }
            if (!m.containsKey(key)) {
                m.put(key, counter);
                k.add(key);
                counter++;
            }
        }
        addresses = new Addresses() {
            @Override
            protected final ObjectIntMap<K> createMap() {
                return m;
            }

            @Override
            protected final List<K> createKeys() {
                return k;
            }
        };
    }

    public DefaultUniqueIndex(final List<K> keys) {
        addresses = new Addresses() {
            @Override
            protected final ObjectIntMap<K> createMap() {
                final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(keys.size(), 0.5F, -1);
                int counter = 0;
                for (final K key : keys) {
                    if (!m.containsKey(key)) {
                        m.put(key, counter);
                        counter++;
                    }
                }
                return m;
            }

            @Override
            protected final List<K> createKeys() {
                return keys;
            }
        };
    }

    public DefaultUniqueIndex(final K... keys) {
        this(UniqueIndex.Duplicate.UseFirst, keys);
    }

    public DefaultUniqueIndex(final UniqueIndex.Duplicate duplicate, final K... keys) {
        final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(keys != null ? keys.length : 0, 0.5F, -1);
        final List<K> k = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            final K key = keys[i];
            if (!m.containsKey(key)) {
                m.put(key, i);
                k.add(key);
            }
            else {
                switch (duplicate) {
                    case UseFirst:
                        k.add(key);
                        break;
                    case UseLast:
                        m.put(key, i);
                        k.add(key);
                        break;
                    case RemoveFirst:
                        m.put(key, i);
                        k.remove(key);
                        k.add(key);
                        break;
                    case ThrowException:
                        throw new IllegalStateException("Index not unique for value " + key + " (address=" + i + ")");
                }
            }
        }
        addresses = new Addresses() {
            @Override
            protected final ObjectIntMap<K> createMap() {
                return m;
            }

            @Override
            protected final List<K> createKeys() {
                return k;
            }
        };
    }

    public DefaultUniqueIndex(final UniqueIndex<K> index, final Comparator<K> comparator) {
        addresses = new Addresses() {
            @Override
            public final int size() {
                return getMap().size();
            }

            @Override
            protected final ObjectIntMap<K> createMap() {
                final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(index.getSize(), 0.5F, -1);
                for (final K key : index.keys()) {
                    m.put(key, -1);
                }
                return m;
            }

            @Override
            protected final void fillMap(ObjectIntMap<K> m) {
                List<K> k = getKeys();
                for (int i = 0; i < k.size(); i++) {
                    K key = k.get(i);
                    m.put(key, i);
                }
            }

            @Override
            protected final List<K> createKeys() {
                final List<K> k = new ArrayList();
                for (final K key : index.keys()) {
                    k.add(key);
                }
                Collections.sort(k, comparator);
                return k;
            }
        };
    }

    private DefaultUniqueIndex(final ObjectIntMap<K> map, final List<K> keys) {
        addresses = new Addresses() {
            @Override
            protected final ObjectIntMap<K> createMap() {
                return map;
            }

            @Override
            protected final List<K> createKeys() {
                return keys;
            }
        };
    }

    @Override
    public boolean contains(K object) {
        return addresses.getMap().containsKey(object);
    }

    public int getAddress(K key) {
        return addresses.getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return addresses.getKeys();
    }

    @Override
    public K getKey(final int address) {
        if (address < 0 || address >= getSize()) {
            return null;
        }
        return addresses.getKeys().get(address);
    }

    @Override
    public int getSize() {
        assert addresses.getMap().size() == addresses.getKeys().size();
        return addresses.size();
    }

    @Override
    public UniqueIndex<K> head(int n) {
        final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(n, 0.5F, -1);
        final List<K> k = new ArrayList();
        for (int i = 0; i < n; i++) {
            K key = addresses.getKeys().get(i);
            m.put(key, getAddress(key));
            k.add(key);
        }
        return new DefaultUniqueIndex(m, k);
    }

    @Override
    public UniqueIndex<K> tail(int n) {
        final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(n, 0.5F, -1);
        final List<K> k = new ArrayList();
        for (int i = 0; i < n; i++) {
            K key = addresses.getKeys().get(addresses.getKeys().size() - 1 - i);
            m.put(key, getAddress(key));
            k.add(key);
        }
        return new DefaultUniqueIndex(m, k);
    }

    @Override
    public UniqueIndex<K> keepAddresses(int[] addresses) {
        final ObjectIntMap<K> m = CollectionFactory.getInstance().createObjectIntMap(addresses.length, 0.5F, -1);
        final List<K> k = new ArrayList();
        for (int i = 0; i < addresses.length; i++) {
            int address = addresses[i];
            K key = this.addresses.getKeys().get(address);
            m.put(key, i);
            k.add(key);
        }
        return new DefaultUniqueIndex(m, k);
    }


    public DefaultUniqueIndex<K> remove(K... keys) {
        final List<K> k = new ArrayList(this.addresses.getKeys());
        k.removeAll(Arrays.asList(keys));

        return new DefaultUniqueIndex(this.addresses.getMap(), k);
    }


    abstract class Addresses {

        private ObjectIntMap<K> mapCache;
        private List<K> keyCache = null;
        private boolean filled;

        public final ObjectIntMap<K> getMap() {
            if (mapCache == null) {
                mapCache = createMap();
            }
            return mapCache;
        }

        public final List<K> getKeys() {
            if (keyCache == null) {
                keyCache = createKeys();
            }
            return keyCache;
        }

        public final int getAddress(K key) {
            ObjectIntMap<K> map = getMap();
            if (!filled) {
                fillMap(map);
                filled = true;
            }
            return map.get(key);
        }

        public int size() {
            return getKeys().size();
        }

        protected abstract ObjectIntMap<K> createMap();

        protected abstract List<K> createKeys();

        protected void fillMap(ObjectIntMap<K> map) {
            // default: To be implemented by subclass if required
        }
    }

}
