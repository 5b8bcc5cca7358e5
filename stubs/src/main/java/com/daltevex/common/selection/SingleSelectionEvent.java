// Small working replacement for the maker's com.daltevex.common.selection library, which can't be had here.
package com.daltevex.common.selection;

public class SingleSelectionEvent<T> {
}
