/*
 * Maps each TimeMode to the matching absolute, relative or sequential time accessor and leaves
 * those accessors to subclasses.
 */
package com.daltevex.molap.series;

public abstract class AbstractTimeSeries<K, V> extends AbstractSeries<K, V> implements TimeSeries<K, V> {
    @Override
    public long getTime(TimeMode timeMode, K key) {
        // A null timeMode makes the enum switch throw NullPointerException; an unlisted constant
        // reaches the default and throws IllegalArgumentException.
        switch (timeMode) {
            case Absolute:
                return getAbsoluteTime(key);

            case Relative:
                return getRelativeTime(key);

            case Sequential:
                return getSequantialTime(key);

            default:
                throw new IllegalArgumentException();
        }
    }

    // todo: add general methods shared by all time series here
}
