package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.timer.CPTimer;
import com.daltevex.timer.CPTimerListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common base implementation.
 *
 */
public abstract class AbstractDimension<Row> implements Dimension<Row> {
    private final List<DimensionListener<Row>> listeners;

    protected CPTimer updateTimer;
    private final CPTimerListener timerListener = new CPTimerListener() {
        public void timerTriggered() {
            updateFilter();
        }
    };

    public static interface FilteringCallback<R> {
        public void filteringChanged(FilteringEvent<R> event);
    }

    public static interface IndicesSupplier {
        public int[] get();
    }

    public static class IndicesIterable<R> implements Iterable<R> {
        private DataFrame<R, ?, ?> dataFrame;
        private final IndicesSupplier indicesSupplier;

        public IndicesIterable(DataFrame<R, ?, ?> dataFrame, final IndicesSupplier indices) {
            this.dataFrame = dataFrame;
            this.indicesSupplier = indices;
        }

        public IndicesIterable(DataFrame<R, ?, ?> dataFrame, final int[] indices) {
            this(dataFrame, new IndicesSupplier() {
                public int[] get() {
                    return indices;
                }
            });
        }

        public Iterator<R> iterator() {
            return new Iterator<R>() {
                private int position = 0;

                public boolean hasNext() {
                    return indicesSupplier.get() != null && position < indicesSupplier.get().length;
                }

                public R next() {
                    R row = dataFrame.getRowKey(indicesSupplier.get()[position]);
                    position++;
                    return row;
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public String toString() {
            return "IndicesIterable{" +
                    "indices=" + (indicesSupplier.get() != null ? indicesSupplier.get().length : "(null)") +
                    '}';
        }
    }

    public static class FilteringEvent<Row> {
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

    public AbstractDimension() {
        this.listeners = new CopyOnWriteArrayList<DimensionListener<Row>>();
    }

    public void setUpdateTimer(CPTimer updateTimer) {
        if (this.updateTimer != null) {
            this.updateTimer.removeTimerListener(timerListener);
        }

        this.updateTimer = updateTimer;

        if (this.updateTimer != null) {
            this.updateTimer.addTimerListener(timerListener);
        }
    }

    protected void scheduleUpdateFilter() {
        if (updateTimer != null) {
            updateTimer.restart();
        } else {
            updateFilter();
        }
    }

    protected abstract void updateFilter();

    final class WeakDimensionListener<R> implements DimensionListener<R> {
        private final WeakReference<DimensionListener<R>> reference;

        public WeakDimensionListener(DimensionListener<R> listener) {
            reference = new WeakReference<DimensionListener<R>>(listener);
        }

        public final void dimensionChanged(DimensionEvent<R> e) {
            final DimensionListener<R> listener;
            if ((listener = resolve()) != null) {
                listener.dimensionChanged(e);
            } else {
                AbstractDimension.this.removeDimensionListener((DimensionListener) this);
            }
        }

        public final void selectedCountChanged() {
            final DimensionListener<R> listener;
            if ((listener = resolve()) != null) {
                listener.selectedCountChanged();
            } else {
                AbstractDimension.this.removeDimensionListener((DimensionListener) this);
            }
        }

        private DimensionListener<R> resolve() {
            return reference.get();
        }

        @Override
        public final String toString() {
            final DimensionListener<R> listener;
            if ((listener = resolve()) != null) {
                return "Weak[" + listener + "]";
            } else {
                return super.toString();
            }
        }
    }

    public void addDimensionListener(final DimensionListener<Row> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void addWeakDimensionListener(final DimensionListener<Row> listener) {
        synchronized (listeners) {
            final WeakDimensionListener<Row> weakListener = new WeakDimensionListener<Row>(listener);
            listeners.add(weakListener);
        }
    }

    public void removeDimensionListener(final DimensionListener<Row> listener) {
        synchronized (listeners) {
            if (listener instanceof AbstractDimension.WeakDimensionListener) {
                final boolean removed = listeners.remove(listener);
                assert removed : listener;
            } else {
                // Search for weak references
                DimensionListener<Row> matchingListener = null;
                for (final DimensionListener<Row> candidateListener : listeners) {
                    final DimensionListener<Row> resolvedListener;
                    if (candidateListener instanceof AbstractDimension.WeakDimensionListener) {
                        resolvedListener = ((WeakDimensionListener<Row>) candidateListener).resolve();
                    } else {
                        resolvedListener = candidateListener;
                    }

                    if (listener.equals(resolvedListener)) {
                        matchingListener = candidateListener;
                    }
                }

                if (matchingListener != null) {
                    final boolean removed = listeners.remove(matchingListener);
                    assert removed : listener;
                }
            }
        }
    }

    public void removeDimensionListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected void notifyDimensionChanged(DimensionEvent<Row> e) {
        for (final DimensionListener<Row> listener : listeners) {
            listener.dimensionChanged(e);
        }
    }

    protected void notifySelectedCountChanged() {
        for (final DimensionListener<Row> listener : listeners) {
            listener.selectedCountChanged();
        }
    }
}
