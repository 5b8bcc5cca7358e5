/*
 * Keeps a dimension's listener list and runs its filter recomputation either at once or through an
 * optional timer. Subclasses call scheduleUpdateFilter when their filter inputs change; with no
 * timer set, updateFilter runs at once, otherwise the timer's trigger calls it through the shared
 * timerListener. Listeners are held strongly or through weak wrappers that unregister themselves
 * once their target has been collected, and the notify methods walk the list in insertion order.
 * The nested IndicesIterable turns an int array of row positions into row keys of a DataFrame.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.timer.CPTimer;
import com.daltevex.timer.CPTimerListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Common base implementation.
 *
 * @param <Row> row key type.
 */
public abstract class AbstractDimension<Row> implements Dimension<Row> {

    /**
     * Holds both plain listeners and WeakDimensionListener wrappers; mutations lock on the list
     * itself.
     */
    private final List<DimensionListener<Row>> listeners;

    protected CPTimer updateTimer;

    /**
     * A single instance is registered with whichever timer is current, so setUpdateTimer can
     * detach exactly this object from the old timer.
     */
    private final CPTimerListener timerListener = new CPTimerListener() {
        public final void timerTriggered() {
            updateFilter();
        }
    };

    public AbstractDimension() {
        super();

        listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();
    }

    /**
     * Detaches from the previous timer before attaching to the new one; passing null makes later
     * scheduleUpdateFilter calls run updateFilter synchronously.
     */
    @Override
    public void setUpdateTimer(CPTimer updateTimer) {
        if (this.updateTimer != null) {
            this.updateTimer.removeTimerListener(timerListener);
        }

        this.updateTimer = updateTimer;

        if (updateTimer != null) {
            updateTimer.addTimerListener(timerListener);
        }
    }

    /**
     * With a timer, the update is left to the timer's trigger after restart rather than run here.
     */
    protected void scheduleUpdateFilter() {
        if (updateTimer != null) {
            updateTimer.restart();
        } else {
            updateFilter();
        }
    }

    /**
     * Update the filter.
     */
    protected abstract void updateFilter();

    public void addDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The wrapper, not the caller's listener, goes into the list, so only a WeakReference keeps
     * the listener reachable from this dimension.
     */
    public void addWeakDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            final WeakDimensionListener<Row> weakListener = new WeakDimensionListener<Row>(listener);
            listeners.add(weakListener);
        }
    }

    /**
     * Forwards events while the referent is alive; on the first event after it is cleared, it
     * removes itself from the dimension that created it.
     */
    private final class WeakDimensionListener<R> implements DimensionListener<R> {

        private final WeakReference<DimensionListener<R>> reference;
        private AbstractDimension dimension;

        public WeakDimensionListener(DimensionListener<R> listener) {
            dimension = AbstractDimension.this;
            this.reference = new WeakReference<DimensionListener<R>>(listener);
        }

        /**
         * A cleared reference means the listener was collected, so the event is dropped and the
         * wrapper unregisters itself.
         */
        public final void dimensionChanged(DimensionEvent<R> event) {
            final DimensionListener<R> listener = getListener();
            if (listener != null) {
                listener.dimensionChanged(event);
            } else {
                dimension.removeDimensionListener(this);
            }
        }

        public final void selectedCountChanged() {
            final DimensionListener<R> listener = getListener();
            if (listener != null) {
                listener.selectedCountChanged();
            } else {
                dimension.removeDimensionListener(this);
            }
                }

        private DimensionListener<R> getListener() {
            return reference.get();
                }

        @Override
        public final String toString() {
            final DimensionListener<R> listener = getListener();
            if (listener != null) {
                return "Weak[" + listener + "]";
            }
            return super.toString();
        }
    }

    /**
     * A wrapper is removed directly and the assert expects it to be present; any other listener is
     * matched either as a plain entry or as the referent of a weak entry.
     */
    public void removeDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            if (listener instanceof WeakDimensionListener) {
                boolean removed = listeners.remove(listener);
                assert removed : listener;
            } else {
                // Search for weak references
                DimensionListener<Row> found = null;
        // Only the last matching entry is kept in found, so one call removes a single registration
        // even if the listener was added more than once.
        for (DimensionListener<Row> element : listeners) {
                    final DimensionListener<Row> candidate = element;

                    final DimensionListener<Row> target;
                    if (candidate instanceof AbstractDimension.WeakDimensionListener) {
                        target = ((WeakDimensionListener<Row>) candidate).getListener();
                    } else {
                        target = candidate;
                    }

                    // A cleared weak entry yields a null target, which equals on a live listener
                    // does not match.
                    if (listener.equals(target)) {
                    found = element;
            }
        }
        if (found != null) {
                    boolean removed = listeners.remove(found);
                    assert removed : listener;
                }
            }
        }
    }

    /**
     * Clears plain and weak registrations alike.
     */
    public void removeDimensionListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected void notifyDimensionChanged(DimensionEvent<Row> event) {
        for (DimensionListener<Row> listener : listeners) {
            listener.dimensionChanged(event);
        }
    }

    protected void notifySelectedCountChanged() {
        for (DimensionListener<Row> listener : listeners) {
            listener.selectedCountChanged();
        }
    }

    public static interface FilteringCallback<Row> {
        void filteringChanged(FilteringEvent<Row> event);
    }

    /**
     * Stores the dimension and the filtered and unfiltered row iterables exactly as passed, for
     * FilteringCallback receivers.
     */
    public static class FilteringEvent <Row> {

        private final Dimension<Row> dimension;

        private final Iterable<Row> filtered;
        private final Iterable<Row> unfiltered;

        public FilteringEvent(Dimension<Row> dimension, Iterable<Row> filtered, Iterable<Row> unfiltered) {
            this.dimension = dimension;
            this.filtered = filtered;
            this.unfiltered = unfiltered;
        }

        public Dimension<Row> getDimension() {
            return dimension;
        }

        public Iterable<Row> getFiltered() {
            return filtered;
        }

        public Iterable<Row> getUnfiltered() {
            return unfiltered;
        }
    }

    public static interface IndicesSupplier {
        int[] get();
    }

    /**
     * Yields dataFrame.getRowKey for each position in the supplied int array, in array order.
     */
    public static class IndicesIterable<R> implements Iterable<R> {

        private DataFrame<R, ?, ?> dataFrame;
        private final IndicesSupplier indices;

        public IndicesIterable(DataFrame<R, ?, ?> dataFrame, IndicesSupplier indices) {
            this.dataFrame = dataFrame;
            this.indices = indices;
        }

        /**
         * Wraps a fixed array in a supplier that always returns it.
         */
        public IndicesIterable(DataFrame<R, ?, ?> dataFrame, final int[] indices) {
            this(dataFrame, new IndicesSupplier() {
                public final int[] get() {
                    return indices;
                }
            });
        }

        @Override
        public Iterator<R> iterator() {
            return new Iterator<R>() {
                private int position = 0;
                public final boolean hasNext() {
                    // The supplier is queried on every call, so a null array gives an empty
                    // iteration and a replaced array is read from the current position onward.
                    return indices.get() != null && position < indices.get().length;
                }

                public final R next() {
                    // Position 0 maps through the first array entry, for example indices {7, 2}
                    // yield the keys of rows 7 then 2.
                    final R rowKey = dataFrame.getRowKey( indices.get()[position]);

                    position++;
                    return rowKey;
                }

                public final void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public String toString() {
            // Reports only the array length, or "(null)" when the supplier returns none.
            return "IndicesIterable{" +
                    "indices=" + (indices.get() != null ? indices.get().length : "(null)") +
                    '}';
        }
    }

}
