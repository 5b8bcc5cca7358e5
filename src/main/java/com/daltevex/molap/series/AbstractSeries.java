/*
 * Implements arithmetic, statistics, printing and equality for any series, using only keys(), get,
 * getName and getType from the subclass. Each operation walks keys(), reads values with get, and
 * skips nulls and values that are not Number (or not Comparable for max, min and median).
 * Arithmetic builds a new IndexedSeries whose Double array holds null wherever an input was
 * skipped, and binary operations run over the union of both series' keys. Equality and hash code
 * depend on the name alone, while identitcal also compares type and key order.
 */
package com.daltevex.molap.series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Abstract base class for {@link Series series}.
 *
 * @param <K> the type of keys.
 * @param <V> the type of values.
 */
public abstract class AbstractSeries<K, V> implements Series<K, V> {

    //
    // Mathematic operators
    //
    @Override
    public Series<K, Double> pow(Double exponent) {
        // LinkedHashSet keeps this series' key order and drops repeats, so position i of values
        // lines up with keys[i] in the same order.
        final Set<K> keySet = new LinkedHashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value;
            // Null or non-numeric values leave values[i] null. Example: value 3 with exponent 2.0
            // gives 9.0, in a series named "x^2.0" when the name is x.
            if ((value = get(key)) instanceof Number) {
                values[i] = Math.pow(((Number) value).doubleValue(), exponent);
            }
        }
        return new IndexedSeries<K, Double>(getName() + "^" + exponent, values, (K[]) keys);
    }

    @Override
    public Series<K, Double> divide(Double divisor) {
        final Set<K> keySet = new LinkedHashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value;
            if ((value = get(key)) instanceof Number) {
                // Plain double division, so a divisor of 0.0 gives Infinity or NaN instead of an
                // exception; name a and divisor 2.0 yield "a/2.0".
                values[i] = ((Number) value).doubleValue() / divisor;
            }
        }
        return new IndexedSeries<K, Double>(getName() + "/" + divisor, values, (K[]) keys);
    }

    @Override
    public Series<K, Double> divide(Series<K, V> other) {
        // HashSet union of both key sets: the result's key order follows hash iteration, not the
        // order of either input.
        final Set<K> keySet = new HashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        for (K key : other.keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value1 = get(key);
            V value2 = other.get(key);
            // A key present in only one series reads null from the other, so its result stays
            // null. Example: a = {1:6, 2:8}, b = {1:3} gives {1:2.0, 2:null}.
            if (value1 instanceof Number && value2 instanceof Number) {
                values[i] = ((Number) value1).doubleValue() / ((Number) value2).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "/" + other.getName(), values, (K[]) keys);
    }

    @Override
    public Series<K, Double> multiply(Series<K, V> other) {
        final Set<K> keySet = new HashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        for (K key : other.keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value1 = get(key);
            V value2 = other.get(key);
            if (value1 instanceof Number && value2 instanceof Number) {
                // Same union and null rule as divide(Series).
                values[i] = ((Number) value1).doubleValue() * ((Number) value2).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "*" + other.getName(), values, (K[]) keys);
    }

    @Override
    public Series<K, Double> subtract(Series<K, V> other) {
        final Set<K> keySet = new HashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        for (K key : other.keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value1 = get(key);
            V value2 = other.get(key);
            if (value1 instanceof Number && value2 instanceof Number) {
                values[i] = ((Number) value1).doubleValue() - ((Number) value2).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "-" + other.getName(), values, (K[]) keys);
    }

    @Override
    public Series<K, Double> add(Series<K, V> other) {
        final Set<K> keySet = new HashSet<K>();
        for (K key : keys()) {
            keySet.add(key);
        }
        for (K key : other.keys()) {
            keySet.add(key);
        }
        final Object[] keys = keySet.toArray();
        final Double[] values = new Double[keySet.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            V value1 = get(key);
            V value2 = other.get(key);
            // Unlike the other binary operations, a null on one side counts as absent and the
            // other number is kept. Example: a = {1:6}, b = {1:3, 2:4} gives {1:9.0, 2:4.0}; a
            // non-null non-number on either side still leaves null.
            if (value1 instanceof Number && value2 instanceof Number) {
                values[i] = ((Number) value1).doubleValue() + ((Number) value2).doubleValue();
            } else if (value1 instanceof Number && value2 == null) {
                values[i] = ((Number) value1).doubleValue();
            } else if (value2 instanceof Number && value1 == null) {
                values[i] = ((Number) value2).doubleValue();
            }
        }
        return new IndexedSeries<K, Double>(getName() + "+" + other.getName(), values, (K[]) keys);
    }

    @Override
    public K indexMax() {
        // Ties go to the first key in keys() order holding the maximum; a series with no
        // comparable values gives null.
        return keyOf(max());
    }

    @Override
    public K indexMin() {
        return keyOf(min());
    }

    /**
     * Returns the first key whose value equals the given one, or null.
     */
    private K keyOf(V value) {
        if (value != null) {
            for (K key : keys()) {
                if (value.equals(get(key))) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public Integer countUnique() {
        // Distinctness relies on the values' equals and hashCode; nulls are not counted.
        final Set<V> unique = new HashSet<V>();
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null) {
                unique.add(value);
            }
        }
        return unique.size();
    }

    @Override
    public V max() {
        V max = null;
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && value instanceof Comparable) {
                // Values are compared through each other's compareTo, so mixed Comparable types
                // such as Integer and String throw ClassCastException.
                if (max == null || ((Comparable) value).compareTo(max) > 0) {
                    max = value;
                }
            }
        }

        return max;
    }

    @Override
    public V min() {
        V min = null;
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && value instanceof Comparable) {
                if (min == null || ((Comparable) value).compareTo(min) < 0) {
                    min = value;
                }
            }
        }

        return min;
    }

    @Override
    public V median() {
        final List<V> sorted = new ArrayList<V>();
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && value instanceof Comparable) {
                sorted.add(value);
            }
        }
        if (sorted.isEmpty()) {
            return null;
        }
        // The raw sort needs mutually comparable values and throws ClassCastException on mixed
        // types, as max does.
        Collections.sort((List) sorted);
        // Index (size - 1) / 2 picks the middle for odd sizes and the lower middle for even ones:
        // [1, 3, 5, 7] gives index 1, so 3.
        return sorted.get((sorted.size() - 1) / 2);
    }

    @Override
    public Double meanAbsoluteDeviation() {
        final Double mean = mean();
        // mean returns null only when no numeric value exists, so past this check count ends above
        // zero and the division is defined.
        if (mean == null) {
            return null;
        }
        double sum = 0;
        int count = 0;
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && value instanceof Number) {
                sum += Math.abs(((Number) value).doubleValue() - mean);
                count++;
            }
        }
        return sum / count;
    }

    @Override
    public Double mean() {
        // count() counts every non-null value, and the loop then removes the non-numeric ones.
        // Example: 2, 4, "x", null gives count 3, minus 1 is 2, and sum 6 gives 3.0.
        Integer count = count();
        final Double sum = sum();
        // only numbers are summed, so only numbers are counted
        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && !(value instanceof Number)) {
                count--;
            }
        }

        if (count != null && count > 0) {
            return sum / count;
        }

        return null;
    }

    @Override
    public Integer count() {
        int count = 0;

        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Double sum() {
        // An empty or all-null series sums to 0.0, not null.
        double sum = 0;

        for (K key : keys()) {
            V value;
            if ((value = get(key)) != null && value instanceof Number) {
                sum += ((Number) value).doubleValue();
            }
        }

        return sum;
    }

    @Override
    public void print() {
        for (K key : keys()) {
            V value = get(key);
            System.out.println(key + "\t" + value);
        }
        // This footer follows one tab-separated key and value line per key.
        System.out.println("Name: " + getName() + ", type: " + getType());
    }

    @Override
    public String toString() {
        // The name may be any object; its own toString gives the text.
        if (getName() != null) {
            return getName().toString();
        }

        return super.toString();
    }

    /**
     * Equality is defined by the name only.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof Series)) return false;

        Series series = (Series) obj;

        // Two unnamed series are equal only when they are the same instance, which the first check
        // covers.
        if (getName() == null) {
            return false;
        }
        return getName().equals(series.getName());
    }

    /**
     * Two identical series refer to the same object or have identical name, type and keys.
     */
    public boolean identitcal(Series series) {
        // Values are not compared: same name, same type and equal keys in the same iteration order
        // are enough, so keys [0, 1] against [0, 1, 2] fail on the leftover key.
        if (this == series) return true;

        // A null argument fails this instanceof test and returns false.
        if (!(series instanceof Series)) return false;

        if (getName() == null || getType() == null) return false;

        if (!getName().equals(series.getName())) return false;
        if (!getType().equals(series.getType())) return false;

        final Iterator iThis = keys().iterator();
        final Iterator iOther = series.keys().iterator();
        while (iThis.hasNext()) {
            if (!iOther.hasNext()) return false;
            if (!Objects.equals(iThis.next(), iOther.next())) return false;
        }

        if (iOther.hasNext()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Unnamed series fall back to the identity hash, matching equals, which treats them as
        // equal only to themselves.
        if (getName() == null) {
            return System.identityHashCode(this);
        }
        assert getName() != null : getClass();
        return getName().hashCode();
    }
}
