/*
 * Static shortcuts that create Trove hash maps and return them as plain java.util.Map, either with
 * default key hashing or with a caller-supplied hashing strategy.
 */
package com.daltevex.molap.colection;

import gnu.trove.map.hash.TCustomHashMap;
import gnu.trove.map.hash.THashMap;
import gnu.trove.strategy.HashingStrategy;

import java.util.Map;

public class Maps {

    public static <K, V> Map<K, V> createCustomHashMap(HashingStrategy<K> h) {
        return new TCustomHashMap<K, V>(h);
    }

    public static <K, V> Map<K, V> createTHashMap() {
        return new THashMap<K, V>();
    }

}
