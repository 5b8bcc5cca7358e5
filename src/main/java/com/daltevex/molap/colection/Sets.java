/*
 * Static shortcuts for empty Trove hash sets; the linked variant is returned typed as THashSet but
 * keeps insertion order.
 */
package com.daltevex.molap.colection;

import gnu.trove.set.hash.THashSet;
import gnu.trove.set.hash.TLinkedHashSet;

public class Sets {

    public static <T> THashSet<T> createTHashSet() {
        return new THashSet<T>();
    }

    public static <T> THashSet<T> createTLinkedHashSet() {
        return new TLinkedHashSet<T>();
    }

}
