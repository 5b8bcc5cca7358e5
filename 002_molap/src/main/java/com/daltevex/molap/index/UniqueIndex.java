package com.daltevex.molap.index;

import com.daltevex.index.Index;

public interface UniqueIndex<K> extends Index<K> {

    int getAddress(K key);

    UniqueIndex<K> head(int n);

    UniqueIndex<K> tail(int n);

    UniqueIndex<K> union(UniqueIndex<K> index);

    UniqueIndex<K> intersection(UniqueIndex<K> index);

    UniqueIndex<K> difference(UniqueIndex<K> index);

    UniqueIndex<K> keepAddresses(int[] addresses);

    enum Duplicate {
        RemoveFirst,
        RemoveLast,
        UseFirst,
        UseLast,
        ThrowException,
    }
}
