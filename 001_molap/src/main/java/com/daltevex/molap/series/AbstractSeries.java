package com.daltevex.molap.series;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractSeries<K, V> implements Series<K, V> {

    //
    // Mathematic operators
    //
    public Series<K, Double> pow(Double exponent) {
        Set<K> ix = new HashSet<K>();
        for (K k : keys()) {
            ix.add(k);
        }

        K[] keys = (K[]) ix.toArray();
        Double[] values = new Double[ix.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];

            V v1 = get(key);
            if (v1 instanceof Number) {
                values[i] = Math.pow( ((Number)v1).doubleValue(), exponent);
            }
        }

        return new IndexedSeries<>(getName() + "^" + exponent, values, keys);
    }

    public Series<K, Double> divide(Series<K, V> s2) {
        Set<K> ix = new HashSet<K>();
        for (K k : keys()) {
            ix.add(k);
        }
        for (K k : s2.keys()) {
            ix.add(k);
        }

        K[] keys = (K[]) ix.toArray();
        Double[] values = new Double[ix.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];

            V v1 = get(key);
            V v2 = s2.get(key);
            if (v1 instanceof Number && v2 instanceof Number) {
                values[i] = ((Number)v1).doubleValue() / ((Number)v2).doubleValue();
            }
        }

        return new IndexedSeries<>(getName() + "/" + s2.getName(), values, keys);
    }

    public Series<K, Double> multiply(Series<K, V> s2) {
        Set<K> ix = new HashSet<K>();
        for (K k : keys()) {
            ix.add(k);
        }
        for (K k : s2.keys()) {
            ix.add(k);
        }

        K[] keys = (K[]) ix.toArray();
        Double[] values = new Double[ix.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];

            V v1 = get(key);
            V v2 = s2.get(key);
            if (v1 instanceof Number && v2 instanceof Number) {
                values[i] = ((Number)v1).doubleValue() * ((Number)v2).doubleValue();
            }
        }

        return new IndexedSeries<>(getName() + "*" + s2.getName(), values, keys);
    }

    public Series<K, Double> subtract(Series<K, V> s2) {
        Set<K> ix = new HashSet<K>();
        for (K k : keys()) {
            ix.add(k);
        }
        for (K k : s2.keys()) {
            ix.add(k);
        }

        K[] keys = (K[]) ix.toArray();
        Double[] values = new Double[ix.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];

            V v1 = get(key);
            V v2 = s2.get(key);
            if (v1 instanceof Number && v2 instanceof Number) {
                values[i] = ((Number)v1).doubleValue() - ((Number)v2).doubleValue();
            }
        }

        return new IndexedSeries<>(getName() + "-" + s2.getName(), values, keys);
    }

    public Series<K, Double> add(Series<K, V> s2) {
        Set<K> ix = new HashSet<K>();
        for (K k : keys()) {
            ix.add(k);
        }
        for (K k : s2.keys()) {
            ix.add(k);
        }

        K[] keys = (K[]) ix.toArray();
        Double[] values = new Double[ix.size()];
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];

            V v1 = get(key);
            V v2 = s2.get(key);
            if (v1 instanceof Number && v2 instanceof Number) {
                values[i] = ((Number)v1).doubleValue() + ((Number)v2).doubleValue();
            }
        }

        return new IndexedSeries<>(getName() + "+" + s2.getName(), values, keys);
    }



    public K indexMax() {
        return null;
    }

    public K indexMin() {
        return null;
    }

    public Integer countUnique() {
        return null;
    }

    public V max() {
        return null;
    }
    
    public V min() {
        return null;
    }

    public V median() {
        return null;
    }

    public Double meanAbsoluteDeviation() {
        return null;
    }

    public Double mean() {
        Integer count = count();
        Double sum = sum();

        if (count == null || count <= 0) {
            return null;
        }

        return sum / count;
    }

    public Integer count() {
        int count = 0;
        for (K k : keys()) {
            V value = get(k);
            if (value != null) {
                ++count;
            }
        }

        return count;
    }

    public Double sum() {
        double sum = 0.0;
        for (K k : keys()) {
            V value = get(k);
            if (value != null && (value instanceof Number)) {
                sum += ((Number)value).doubleValue();
            }
        }

        return sum;
    }




    public void print() {
        for (K k : keys()) {
            V value = get(k);
            System.out.println(k + "\t" + value);
        }
        System.out.println("Name: " + getName() + ", type: " + getType());
    }


    @Override
    public String toString() {
        return getName().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Series)) return false;
        Series that = (Series) o;
        return getName().equals(that.getName());
    }

    public boolean identitcal(Series o) {
        if (this == o) return true;
        if (!(o instanceof Series)) return false;
        Series that = o;
        if (!getName().equals(that.getName())) return false;

        if (!getType().equals(that.getType())) return false;

        Iterator i1 = keys().iterator();
        Iterator i2 = that.keys().iterator();
        while (true) {
            if (i1.hasNext()) {
                if (! i2.hasNext()) {
                    return false;
                }

                Object o1 = i1.next();
                Object o2 = i2.next();
                if (! Objects.equals(o1, o2)) {
                    return false;
                }
            } else {
                return !i2.hasNext();
            }
        }
    }

    @Override
    public int hashCode() {
        assert getName() != null : getClass();
        return getName().hashCode();
    }
}
