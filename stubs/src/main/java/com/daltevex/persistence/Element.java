// Small working replacement for the maker's com.daltevex.persistence library, which can't be had here.
package com.daltevex.persistence;

/**
 * A stored element of an application's state.
 */
public interface Element {
}
