/*
 * Static shortcuts that create empty Trove primitive int lists, with either the default capacity
 * or a given initial capacity.
 */
package com.daltevex.molap.colection;

import gnu.trove.list.array.TIntArrayList;

public class Lists {

    public static TIntArrayList createTIntArrayList() {
        return new TIntArrayList();
    }

    public static TIntArrayList createTIntArrayList(int size) {
        return new TIntArrayList(size);
    }

}
