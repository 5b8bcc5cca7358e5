// Small working replacement for the maker's com.daltevex.common.collection library, which can't be had here.
package com.daltevex.common.collection;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the thread-safe collections used by molap.
 */
public class PluggableCollectionFactory {

    private static final PluggableCollectionFactory instance = new PluggableCollectionFactory();

    public static PluggableCollectionFactory getInstance() {
        return instance;
    }

    /**
     * A thread-safe map that, unlike {@link java.util.concurrent.ConcurrentHashMap}, accepts null values.
     */
    public <K, V> Map<K, V> concurrentHashMap() {
        return Collections.synchronizedMap(new HashMap<K, V>());
    }

    public <E> List<E> copyOnWriteArrayList() {
        return new CopyOnWriteArrayList<E>();
    }
}
