package com.daltevex.molap.aggregates.query;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public abstract class AbstractQuery implements Query {

    private boolean dirty = true;

    private final List<QueryListener> listeners = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public CuboidQuery drillDown(Object... dimensions) {
        return new CuboidQuery(this, new CuboidQuery.DrillDownOperation(dimensions), getAggregations());
    }

    @Override
    public Query drillUp() {
        return new CuboidQuery(this, new CuboidQuery.DrillUpOperation(), getAggregations());
    }

    @Override
    public Query slice(Object value) {
        return new CuboidQuery(this, new CuboidQuery.SliceOperation(value), getAggregations());
    }

    @Override
    public Query dice(Set<Object> valuesSets) {
        return new CuboidQuery(this, new CuboidQuery.DiceOperation(valuesSets), getAggregations());
    }

    @Override
    public Query pivot(Aggregation aggregation, Object[] columns) {
        return new PivotQuery(this, aggregation, columns);
    }

    @Override
    public Query pivot(Aggregation aggregation) {
        return new PivotQuery(this, aggregation);
    }

    @Override
    public Query collapse() {
        return new CuboidQuery(this, new CuboidQuery.CollapseOperation(), getAggregations());
    }

    @Override
    public Query order(Aggregation... aggregations) {
        return new OrderQuery(this, aggregations);
    }

    @Override
    public Query on(Cuboid... cuboids) {
        return new CuboidsQuery(cuboids, getAggregations());
    }

    @Override
    public DataFrame asDataFrame(boolean navigable) {
        return new QueryDataFrame<>(this, navigable);
    }

    @Override
    public void addQueryListener(QueryListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void addWeakQueryListener(QueryListener listener) {
        synchronized (listeners) {
            WeakQueryListener<QueryListener> weakListener = new WeakQueryListener<QueryListener>(listener);

            listeners.add(weakListener);
        }
    }

    @Override
    public void removeQueryListener(QueryListener listener) {
        synchronized (listeners) {
            if (listener instanceof WeakQueryListener) {
                boolean result = listeners.remove(listener);
                assert result : listener;
            } else {
                QueryListener remove = null;

                QueryListener l;
                for (QueryListener queryListener : listeners) {
                    if (queryListener instanceof WeakQueryListener) {
                        l = ((WeakQueryListener) queryListener).getListener();
                    } else {
                        l = queryListener;
                    }

                    if (listener.equals(l)) {
                        remove = queryListener;
                    }
                }

                if (remove != null) {
                    boolean result = listeners.remove(remove);
                    assert result : listener;
                }
            }
        }
    }

    @Override
    public void removeQueryListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected void notifyQueryChanged() {
        for (QueryListener listener : listeners) {
            listener.queryChanged();
        }
    }

    private final class WeakQueryListener<E> implements QueryListener {

        private final WeakReference<QueryListener> reference;
        private AbstractQuery query;

        public WeakQueryListener(QueryListener listener) {
            this.query = AbstractQuery.this;

            reference = new WeakReference<QueryListener>(
                listener
            );
        }

        @Override
        public final void queryChanged() {
            QueryListener listener = getListener();

            if (listener != null) {
                listener.queryChanged();
            } else {
                query.removeQueryListener(this);
            }
        }

        private QueryListener getListener() {
            return reference.get();
        }

        @Override
        public final String toString() {
            QueryListener listener = getListener();

            if (listener != null) {
                return new StringBuilder("Weak[")
                    .append(listener)
                    .append("]")
                    .toString();
            } else {
                return super.toString();
            }
        }
    }
}
