// Small working replacement for the maker's com.daltevex.common.index library, which can't be had here.
package com.daltevex.common.index;

/**
 * Base class of {@link Index} implementations.
 *
 * @param <K> the type of keys.
 */
public abstract class AbstractIndex<K> implements Index<K> {
}
