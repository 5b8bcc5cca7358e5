package com.daltevex.molap.series;

/**
 * A Series whose keys each also carry a long time value, readable under any of three modes.
 */
public interface TimeSeries<K, V> extends Series<K, V> {

    /**
     * Selects which time getTime returns for a key.
     */
    public static enum TimeMode {
        Absolute, Relative, Sequential,
    }

    /**
     * Get the time associated with the given key under the given mode.
     * @param mode the time mode.
     * @param key a key.
     * @return the time
     */
    public long getTime(TimeMode mode, K key);

    public long getAbsoluteTime(K key);

    public long getRelativeTime(K key);

    public long getSequantialTime(K key);

    public long getMinTime();

    public long getMaxTime();
}
