/*
 * Base behaviour shared by queries: each OLAP operation (drill down or up, slice, dice, collapse,
 * pivot, order) returns a new query object that takes this query as its source, and the cuboid
 * operations also pass on this query's aggregations. The exception is on(), which builds its
 * result from the given cuboids alone. printResults renders through asTableModel, so any
 * subclass's values print the same way. Listeners share one list: strong ones are held directly,
 * weak ones inside a wrapper that removes itself once its target has been garbage collected.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.adapter.AggregatesTableModel;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableModel;

/**
 * Abstract implementation of a read-only Query.
 *
 */
public abstract class AbstractQuery implements Query {
    /**
     * Starts true; this class only stores the flag through its accessors and never reads it
     * itself.
     */
    private boolean dirty = true;

    /**
     * Copy-on-write lets notifyQueryChanged iterate without a lock while a weak wrapper removes
     * itself mid-loop; the synchronized blocks additionally make removeQueryListener's
     * search-then-remove atomic.
     */
    private final List<QueryListener> listeners = new CopyOnWriteArrayList<QueryListener>();

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public CuboidQuery drillDown(Object... columns) {
        // The new query keeps this one as its source and reuses the same getAggregations() array,
        // so later operations chain off it.
        return new CuboidQuery(this, new CuboidQuery.DrillDownOperation(columns), getAggregations());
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
        // Unlike the other operations, this query is not passed as a source; only its aggregations
        // carry over.
        return new CuboidsQuery(cuboids, getAggregations());
    }

    @Override
    public AggregatesTableModel asTableModel() {
        return new AggregatesTableModel(this);
    }

    @Override
    public DataFrame asDataFrame(boolean includeIndex) {
        return new QueryDataFrame(this, includeIndex);
    }

    @Override
    public void printResults(PrintStream out, String caption, boolean html) {
        // Both formats read headers and cells from a freshly built table model of this query, and
        // null values print as "n.a.".
        TableModel model = (TableModel) asTableModel();
        if (!html) {
            if (caption != null) out.println(caption);

            int cols = model.getColumnCount();

            for (int i = 0; i < cols; i++) {
                Object o = model.getColumnName(i);
                String s;
                if (o != null) s = o.toString();
                else s = "n.a.";
                // Each cell is right-aligned in 20 characters; cutting to 19 keeps at least one
                // space between columns, e.g. a 25-character name becomes its first 16 characters
                // plus "...".
                out.printf("%20s", abbreviate(s, 19));
            }

            out.println();

            for (int row = 0; row < model.getRowCount(); row++) {
                for (int i = 0; i < cols; i++) {
                    Object o = model.getValueAt(row, i);
                    String s;
                    if (o != null) s = o.toString();
                    else s = "n.a.";
                    out.printf("%20s", abbreviate(s, 19));
                }
                out.println();
            }
        }
        else {
            out.println("<table style=\"width: auto; border-collapse: separate;\">");
            if (caption != null) out.println("<caption>" + caption + "</caption>");
            out.println("<tbody>");
            out.println("<tr>");
            int cols = model.getColumnCount();

            for (int i = 0; i < cols; i++) {
                Object o = model.getColumnName(i);
                String s;
                if (o != null) s = o.toString();
                else s = "n.a.";
                out.print("<th>");
                out.print(s);
                out.println("</th>");
            }

            out.println("</tr>");

            for (int row = 0; row < model.getRowCount(); row++) {
                out.println("<tr>"); //$NON-NLS-1$
                for (int i = 0; i < cols; i++) {
                    Object o = model.getValueAt(row, i);
                    String s;
                    if (o != null) s = o.toString();
                    else s = "n.a."; //$NON-NLS-1$
                    // Numeric cells get right alignment, matching how the text format aligns every
                    // column.
                    if (o instanceof Number) out.print("<td align=\"right\">"); //$NON-NLS-1$
                    else out.print("<td>");
                    out.print(s);
                    out.println("</td>"); //$NON-NLS-1$
                }
                out.println("</tr>"); //$NON-NLS-1$
            }

            out.println("</tbody>");
            out.println("</table>");
        }
    }

    /**
     * Results never exceed maxWidth: longer text is cut to maxWidth - 3 characters and "..." is
     * appended, so with 19 the output is exactly 19 characters.
     */
    private static String abbreviate(String str, int maxWidth) {
        if (str == null) {
            return null;
        }
        if (str.length() <= maxWidth) {
            return str;
        }
        return str.substring(0, maxWidth - 3) + "...";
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
            // Only the wrapper is stored, so removal by the original listener goes through the
            // referent comparison in removeQueryListener.
            QueryListener weakListener = new WeakQueryListener(listener);
            listeners.add(weakListener);
        }
    }

    @Override
    public void removeQueryListener(QueryListener listener) {
        synchronized (listeners) {
            // A wrapper arrives here when it removes itself after its referent was collected; it
            // does not override equals, so it is matched by identity.
            if (listener instanceof WeakQueryListener) {
                boolean removed = listeners.remove(listener);
                assert removed : listener;
            }
            else {
                // Plain listeners are compared against each entry, or against the referent of a
                // weak entry; the loop does not stop early, so if several entries match, only the
                // last one is removed.
                QueryListener toRemove = null;
                for (QueryListener queryListener : listeners) {
                    final QueryListener comparable;
                    if (queryListener instanceof WeakQueryListener) {
                        comparable = ((WeakQueryListener) queryListener).getReference();
                    }
                    else {
                        comparable = queryListener;
                    }
                    if (listener.equals(comparable)) {
                        toRemove = queryListener;
                    }
                }

                if (toRemove != null) {
                    boolean removed = listeners.remove(toRemove);
                    assert removed : listener;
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
        // Iterates a snapshot, so a listener added or removed during notification does not change
        // this round of calls.
        for (QueryListener listener : listeners) {
            listener.queryChanged();
        }
    }

    private class WeakQueryListener implements QueryListener {
        private final WeakReference<QueryListener> reference;

        public WeakQueryListener(QueryListener listener) {
            reference = new WeakReference<QueryListener>(listener);
        }

        @Override
        public void queryChanged() {
            final QueryListener l = getReference();
            if (l != null) {
                l.queryChanged();
            }
            else {
                // Self-removal during notifyQueryChanged does not disturb its loop, because that
                // loop walks the list's snapshot.
                removeQueryListener(this);
            }
        }

        private QueryListener getReference() {
            return reference.get();
        }

        @Override
        public String toString() {
            QueryListener l = getReference();
            // Falls back to the default identity string once the referent has been collected.
            if (l != null) return "Weak[" + l + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            else return super.toString();
        }
    }
}
