/*
 * Forwards every read to a swappable delegate frame and relays the delegate's change events to its
 * own listeners. The delegate field starts null, so setDelegate must run before any read. Each
 * swap moves the relay listener from the old delegate to the new one and then announces a change
 * of the whole frame.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * A data frame that forwards every call to its current delegate, which can be swapped. Its listeners hear of the
 * swap and of the delegate's changes.
 */
public class DelegatedDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {

    private DataFrame<R, C, V> delegate;

    /**
     * One shared relay instance, so setDelegate can detach exactly this listener from the old
     * delegate. This final field keeps it reachable while the delegate only holds it through a
     * weak registration.
     */
    private final DataFrameListener<R, C> delegateListener = new DataFrameListener<R, C>() {
        @Override
        public void dataFrameChanged(DataFrameEvent<R, C> event) {
            notifyDataFrameChanged(event);
        }
    };

    /**
     * The argument must be non-null, because it is dereferenced at once to register the relay.
     */
    public void setDelegate(DataFrame<R, C, V> delegate) {
        if (this.delegate != null) {
            this.delegate.removeDataFrameListener(delegateListener);
        }
        this.delegate = delegate;
        delegate.addWeakDataFrameListener(delegateListener);
        // Fired after the swap, so listeners that read this frame already see the new delegate's
        // rows and columns.
        notifyDataFrameChanged(new DataFrameEvent<R, C>(null, null, true));
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return delegate.getRowIndex();
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return delegate.getColumnIndex();
    }

    @Override
    public String getColumnName(C column) {
        return delegate.getColumnName(column);
    }

    @Override
    public Class getRowClass(R row) {
        return delegate.getRowClass(row);
    }

    @Override
    public Class getColumnClass(C column) {
        return delegate.getColumnClass(column);
    }

    @Override
    public V getValueAt(R row, C column) {
        return delegate.getValueAt(row, column);
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return delegate.getRow(row);
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return delegate.join(series, columns);
    }
}
