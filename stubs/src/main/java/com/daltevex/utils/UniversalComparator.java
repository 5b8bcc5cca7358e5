// Small working replacement for the maker's com.daltevex.utils library, which can't be had here.
package com.daltevex.utils;

import java.util.Comparator;

/**
 * Orders any objects: null first, then numbers by value, then mutually comparable objects (strings by
 * String.compareTo) in their natural order, and anything else by its class name and text.
 */
public class UniversalComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        } else if (o1 instanceof Number && o2 instanceof Number) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        } else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            return ((Comparable) o1).compareTo(o2);
        }
        final int byClass = o1.getClass().getName().compareTo(o2.getClass().getName());
        return byClass != 0 ? byClass : o1.toString().compareTo(o2.toString());
    }
}
