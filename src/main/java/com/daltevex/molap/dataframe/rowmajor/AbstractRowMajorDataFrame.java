/*
 * Keeps a frame's rows as an ordered list of keys plus a row index that is built from that list on
 * demand. Each row mutation edits the list, clears the cached index and fires a change event
 * naming the affected rows. Rows are filtered by query objects whose matches method reads cells
 * through getValueAt, supplied by subclasses; retrieve runs a query over rows() and keeps the
 * matches. The query builder and the chaining methods on AbstractQuery create the inner Equal,
 * SmallerThan, GreaterThan, And, Or and Overlap classes, all bound to this frame.
 */
package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.common.collection.Iterables;
import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An abstract implementation of a data frame.
 * <p/>
 * This class provides skeletal implementations of the methods from the DataFrame interface to minimize the effort
 * required to implement row-based data frames.
 */
public abstract class AbstractRowMajorDataFrame<R, C, V> extends AbstractMutableDataFrame<R, C, V> implements RowMajorDataFrame<R, C, V> {



    /**
     * Cached index over rowList; null means it must be rebuilt before use.
     */
    private UniqueIndex<R> rowIndex;
    /**
     * Protected so a subclass can replace it after calling this constructor.
     */
    protected UniqueIndex<C> columnIndex;


    /**
     * Row order lives here; the row index is only derived from it.
     */
    private List<R> rowList = new ArrayList<R>();

    private RowMajorDataFrame.QueryBuilder<R, C, V> queryBuilder = new DefaultQueryBuilder();


    /**
     * Create a new row based data frame.
     *
     * @param columnCaptions a n array of captions for each column
     */
    public AbstractRowMajorDataFrame(C... columns) {
        // A subclass that passes no columns gets an index with none and can assign columnIndex
        // itself afterwards.
        columnIndex = new DefaultUniqueIndex<C>(columns);
    }


    /*
    * {@inheritDoc}
    */
    public Class getRowClass(R row) {
        // Every row reports Object.class, whatever the key.
        return Object.class;
    }

    /**
     * Return the row index.
     *
     * @return a list of row base points in this data frame
     */
    public UniqueIndex<R> getRowIndex() {
        // Rebuilt only on read, so several mutations in a row cost a single rebuild.
        if (rowIndex == null) {
            rowIndex = new DefaultUniqueIndex<R>(rowList, true);
        }
        return rowIndex;
    }

    /**
     * Return the column index.
     *
     * @return a list of column base points in this data frame
     */
    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }

    /**
     * Add a new row.
     *
     * @param point the row base point
     */
    public void addRow(R row) {
        // Uniqueness is checked only when JVM assertions are enabled, and the check scans the
        // whole list.
        assert !rowList.contains(row);
        
        rowList.add(row);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), null, false));
    }

    /*
     * {@inheritDoc}
     */
    public void replaceRow(R oldRow, R newRow) {
        // The position is looked up through the index before it is cleared, so the new key takes
        // the old key's slot; the event names both keys.
        rowList.set(getRowIndex().getAddress(oldRow), newRow);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Iterables.forArray(oldRow, newRow), null, false));
    }

    /**
     * Add a new row.
     *
     * @param index the index position where the new row should be added
     * @param point the row base point
     */
    public void addRow(int i, R row) {
        // The position follows List.add rules, 0 to size inclusive; no uniqueness check is made
        // here.
        rowList.add(i, row);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), null, false));
    }

    public void addBeforeRow(R insertionPoint, R row) {
        // Inserting at the insertion point's position pushes it down one: rows a, b, c with
        // addBeforeRow(b, x) become a, x, b, c.
        rowList.add(getRowAddress(insertionPoint), row);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), null, false));
    }

    public void addAfterRow(R insertionPoint, R row) {
        // One past the insertion point's position: rows a, b, c with addAfterRow(b, x) become a,
        // b, x, c.
        rowList.add(getRowAddress(insertionPoint) + 1, row);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), null, false));
    }

    /**
     * Remove a row.
     *
     * @param point the row base point
     */
    public void remove(R row) {
        // Removes by the position found for the key, then clears the index because every later
        // address shifts by one.
        rowList.remove(getRowAddress(row));
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.singletonList(row), null, false));
    }

    /**
     * Return the rows matching a query.
     *
     * @param predicates the query which is used to filter rows
     * @return a list of row base points
     */
    public List<R> retrieve(Query<R, C, V> q) {
        // Returns a new list in rows() order; it is empty when nothing matches.
        List<R> rows = new ArrayList<R>();
        for (R row : rows()) {
            if (q.matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public QueryBuilder<R, C, V> getQueryBuilder() {
        return queryBuilder;
    }

    /**
     * {@inheritDoc}
     */
    public DataFrame join(Series col, C[] columns) {
        return null;
    }

    public Series<C, ?> getRow(R row) {
        return null;
    }

    /**
     * Base for query classes; and and or combine this query with the argument, while the
     * comparison methods build a new query of their own, just as the builder does.
     */
    public abstract class AbstractQuery implements Query<R, C, V> {
        public Query<R, C, V> equal(C c, V v) {
            return new Equal(c, v);
        }

        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        public Query<R, C, V> and(Query<R, C, V> r) {
            return new And(this, r);
        }

        public Query<R, C, V> or(Query<R, C, V> r) {
            return new Or(this, r);
        }
    }

    public class Equal extends AbstractQuery {
        private final C column;
        private final V value;

        public Equal(C c, V v) {
            this.column = c;
            this.value = v;
        }

        /**
         * A null query value matches only null cells; otherwise value.equals is used, so a null
         * cell never matches a non-null value.
         */
        public boolean matches(R row) {
            if (value == null) {
                return AbstractRowMajorDataFrame.this.getValueAt(row, column) == null;
            } else {
                return value.equals(AbstractRowMajorDataFrame.this.getValueAt(row, column));
            }
        }
    }

    public class SmallerThan extends AbstractQuery {
        private final C column;
        private final V value;
        private final boolean valueInclusive;

        public SmallerThan(C column, V value, boolean valueInclusive) {
            this.column = column;
            this.value = value;
            this.valueInclusive = valueInclusive;
        }

        @SuppressWarnings({"unchecked"})
        public boolean matches(R row) {
            // The query value is compared to the cell, so a positive result means the cell is
            // smaller: value 10 and cell 7 match, and cell 10 matches only when inclusive. A null
            // or non-Comparable value never matches.
            if (value != null && value instanceof Comparable) {
                int result = ((Comparable<V>) value).compareTo(AbstractRowMajorDataFrame.this.getValueAt(row, column));
                if (valueInclusive) {
                    return result >= 0;
                } else {
                    return result > 0;
                }
            } else {
                return false;
            }
        }
    }

    public class GreaterThan extends AbstractQuery {
        private final C column;
        private final V value;
        private final boolean valueInclusive;

        public GreaterThan(C column, V value, boolean valueInclusive) {
            this.column = column;
            this.value = value;
            this.valueInclusive = valueInclusive;
        }

        @SuppressWarnings({"unchecked"})
        public boolean matches(R row) {
            // Mirror of SmallerThan: a negative result means the cell is larger, so value 10 and
            // cell 12 match, and cell 10 matches only when inclusive.
            if (value != null && value instanceof Comparable) {
                int result = ((Comparable<V>) value).compareTo(AbstractRowMajorDataFrame.this.getValueAt(row, column));
                if (valueInclusive) {
                    return result <= 0;
                } else {
                    return result < 0;
                }
            } else {
                return false;
            }
        }
    }

    public class And extends AbstractQuery {
        private final Query<R, C, V>[] queries;

        public And(Query<R, C, V>... queries) {
            this.queries = queries;
        }

        /**
         * Stops at the first failing query; an empty set of queries matches every row.
         */
        public boolean matches(R row) {
            for (Query<R, C, V> q : queries) {
                if (!q.matches(row)) {
                    return false;
                }
            }
            return true;
        }
    }

    public class Or extends AbstractQuery {
        private final Query<R, C, V>[] queries;

        public Or(Query<R, C, V>... queries) {
            this.queries = queries;
        }

        /**
         * Stops at the first matching query; an empty set of queries matches no row.
         */
        public boolean matches(R row) {
            for (Query<R, C, V> q : queries) {
                if (q.matches(row)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class Overlap extends AbstractQuery {
        private final C startColumn, endColumn;
        private final V startValue, endValue;

        public Overlap(C startColumn, C endColumn, V startValue, V endValue) {
            this.startColumn = startColumn;
            this.endColumn = endColumn;
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @SuppressWarnings({"unchecked"})
        public boolean matches(R row) {
            // Both bounds must be non-null Comparables, or no row matches. The test treats ranges
            // as half-open: the row's start must lie before the query's end and the query's start
            // before the row's end. A row from 1 to 5 against a query from 5 to 9 gives 1 < 9 but
            // not 5 < 5, so touching ranges do not overlap.
            if (startValue != null && startValue instanceof Comparable && endValue != null && endValue instanceof Comparable) {
                // Dates go through before, which applies the same strict ordering as the compareTo
                // branch.
                if (startValue instanceof Date && endValue instanceof Date) {
                    Date start = (Date) getValueAt(row, startColumn);
                    Date end = (Date) getValueAt(row, endColumn);
                    Date valueStart = (Date) startValue;
                    Date valueEnd = (Date) endValue;
                    return start.before(valueEnd) && valueStart.before(end);
                } else {
                    Comparable start = (Comparable) AbstractRowMajorDataFrame.this.getValueAt(row, startColumn);
                    Comparable end = (Comparable) AbstractRowMajorDataFrame.this.getValueAt(row, endColumn);
                    Comparable valueStart = (Comparable) startValue;
                    Comparable valueEnd = (Comparable) endValue;
                    return start.compareTo(valueEnd) < 0 && valueStart.compareTo(end) < 0;
                }
            } else {
                return false;
            }
        }
    }

    public class DefaultQueryBuilder implements QueryBuilder<R, C, V> {
        /**
         * Private, so only the enclosing frame creates it, through the queryBuilder field.
         */
        private DefaultQueryBuilder() {
        }

        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        public Query<R, C, V> overlap(C startColumn, C endColumn, V startValue, V endValue) {
            return new Overlap(startColumn, endColumn, startValue, endValue);
        }

        /**
         * The combination is built by q1, so its result depends on q1's own and and or.
         */
        public Query<R, C, V> and(Query<R, C, V> q1, Query<R, C, V> q2) {
            return q1.and(q2);
        }

        public Query<R, C, V> or(Query<R, C, V> q1, Query<R, C, V> q2) {
            return q1.or(q2);
        }
    }
}
