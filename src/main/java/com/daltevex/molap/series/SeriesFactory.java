/*
 * Builds typed series from arrays. The values are boxed, primitive with an availability array,
 * indexed by explicit keys, or dictionary-encoded with byte or short pointers. Each method is
 * static, so the singleton instance adds nothing to them.
 */
package com.daltevex.molap.series;

public class SeriesFactory {

    // Singleton instance
    private static final SeriesFactory instance = new SeriesFactory();

    public static SeriesFactory getInstance() {
        return instance;
    }

    private SeriesFactory() {
    }

    public static <V> MutableSeries<Integer, V> create(V... values) {
        // The check uses the varargs array's runtime component type. Only an Integer[] array, such
        // as the one create(1, 2, 3) builds, goes to IntegerSeries. Any other array type,
        // including Object[], uses DefaultSeries.
        if (values.getClass().getComponentType() == Integer.class) {
            // Unchecked cast, valid only because V is Integer on this path.
            return (MutableSeries<Integer, V>) new IntegerSeries((Integer[])values);
        }

        return new DefaultSeries<V>(values);
    }

    public static MutableSeries<Integer, Integer> createInteger(int[] values, boolean available[]) {
        // The availability array follows the same rules as in the typed series, where null means
        // every entry is present.
        return new IntegerSeries(values, available);
    }

    public static MutableSeries<Integer, Long> createLong(long[] values, boolean available[]) {
        return new LongSeries(values, available);
    }

    public static MutableSeries<Integer, Float> createFloat(float[] values, boolean available[]) {
        return new FloatSeries(values, available);
    }

    public static MutableSeries<Integer, Double> createDouble(double[] values, boolean available[]) {
        return new DoubleSeries(values, available);
    }

    public static <V> MutableSeries<Integer, V> create(Object name, V... values) {
        return new DefaultSeries<V>(name, values);
    }

    public static <K, V> Series<K, V> create(Object name, V[] values, K[] keys) {
        return new IndexedSeries<K, V>(name, values, keys);
    }

    /**
     * Each byte picks an entry of the dictionary, so values repeated many times are stored once.
     */
    public static <V> Series<Integer, V> create(Object name, V[] dictionary, byte pointers[]) {
        return new ByteDictionarySeries<V>(name, dictionary, pointers);
    }

    public static <V> Series<Integer, V> create(Object name, V[] dictionary, short pointers[]) {
        return new ShortDictionarySeries<V>(name, dictionary, pointers);
    }
}
