/*
 * Hands out one shared factory, whose method builds ObjectIntMap instances with the caller's
 * sizing and no-entry value.
 */
package com.daltevex.molap.util;

/**
 * Creates molap's primitive collections.
 */
public class CollectionFactory {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final CollectionFactory instance = new CollectionFactory();

    public static CollectionFactory getInstance() {
        return instance;
    }

    public <K> ObjectIntMap<K> createObjectIntMap(int capacity, float loadFactor, int noEntryValue) {
        return new ObjectIntMap<K>(capacity, loadFactor, noEntryValue);
    }
}
