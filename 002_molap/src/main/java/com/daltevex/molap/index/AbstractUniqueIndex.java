package com.daltevex.molap.index;

import com.daltevex.index.AbstractIndex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractUniqueIndex<K> extends AbstractIndex<K> implements UniqueIndex<K> {

    public UniqueIndex<K> union(UniqueIndex<K> index) {
        Set set = new LinkedHashSet();
        for (Object key : keys()) {
            set.add(key);
        }
        for (Object key : index.keys()) {
            set.add(key);
        }
        Object[] objects = set.toArray();
        return new DefaultUniqueIndex(objects);
    }

    public UniqueIndex<K> intersection(UniqueIndex<K> index) {
        Set set = new LinkedHashSet();
        for (Object key : keys()) {
            set.add(key);
        }
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object t = iterator.next();
            if (!index.contains(t)) {
                iterator.remove();
            }
        }
        Object[] objects = set.toArray();
        return new DefaultUniqueIndex(objects);
    }

    public UniqueIndex<K> difference(UniqueIndex<K> index) {
        Set set = new LinkedHashSet();
        for (Object key : keys()) {
            if (!((UniqueIndex) index).contains(key)) {
                set.add(key);
            }
        }
        Object[] objects = set.toArray();
        return new DefaultUniqueIndex(objects);
    }

    @Override
    public Iterable<K> keys() {
        return new Iterable<K>() {
            @Override
            public Iterator<K> iterator() {
                return new Iterator<K>() {

                    private int i = 0;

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

                    }
                };
            }
        };
    }
}
