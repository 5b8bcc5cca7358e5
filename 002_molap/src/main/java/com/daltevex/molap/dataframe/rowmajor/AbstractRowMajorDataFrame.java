package com.daltevex.molap.dataframe.rowmajor;

import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.utils.Iterables;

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
    protected UniqueIndex<C> columnIndex;
    private UniqueIndex<R> rowIndex;
    private List<R> rows = new ArrayList<R>();
    private QueryBuilder<R, C, V> queryBuilder = new DefaultQueryBuilder();

    /**
     * Create a new row based data frame.
     *
     * @param columnCaptions a n array of captions for each column
     */
    public AbstractRowMajorDataFrame(final C... columnCaptions) {
        super();
        columnIndex = new DefaultUniqueIndex<C>(columnCaptions);
    }

    /*
    * {@inheritDoc}
    */
    @Override
    public Class getRowClass(final R row) {
        return Object.class;
    }

    /**
     * Return the row index.
     *
     * @return a list of row base points in this data frame
     */
    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            rowIndex = new DefaultUniqueIndex<R>(rows, true);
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
    @Override
    public void addRow(final R point) {
        assert !rows.contains(point);
        rows.add(point);
        rowIndex = null; // Invalidate index
        notifyDataFrameChanged(new DataFrameEvent<R>(Collections.singletonList(point), null, false));

    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void replaceRow(R oldRow, R newRow) {
        rows.set(getRowIndex().getAddress(oldRow), newRow);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R>(Iterables.forArray(oldRow, newRow), null, false));
    }

    /**
     * Add a new row.
     *
     * @param index the index position where the new row should be added
     * @param point the row base point
     */
    @Override
    public void addRow(final int index, final R point) {
        rows.add(index, point);
        rowIndex = null; // Invalidate index
        notifyDataFrameChanged(new DataFrameEvent<R>(Collections.singletonList(point), null, false));

    }

    @Override
    public void addBeforeRow(R basePoint, R row) {
        rows.add(getRowAddress(basePoint), row);
        rowIndex = null; // Invalidate index
        notifyDataFrameChanged(new DataFrameEvent<R>(Collections.singletonList(row), null, false));

    }

    @Override
    public void addAfterRow(R basePoint, R val) {
        rows.add(getRowAddress(basePoint) + 1, val);
        rowIndex = null; // Invalidate index
        notifyDataFrameChanged(new DataFrameEvent<R>(Collections.singletonList(val), null, false));

    }

    /**
     * Remove a row.
     *
     * @param point the row base point
     */
    @Override
    public void remove(final R point) {
        rows.remove(getRowAddress(point));
        rowIndex = null; // Invalidate index
        notifyDataFrameChanged(new DataFrameEvent<R>(Collections.singletonList(point), null, false));
    }

    /**
     * Return the rows matching a query.
     *
     * @param predicates the query which is used to filter rows
     * @return a list of row base points
     */
    @Override
    public List<R> retrieve(Query<R, C, V> predicates) {
        final List<R> result = new ArrayList<R>();
        for (final R row : rows()) {
            if (predicates.matches(row)) {
                result.add(row);
            }
        }
        return result;
    }


    public class Overlap extends AbstractQuery {
        private final C startColumn;
        private final C endColumn;
        private final V startValue;
        private final V endValue;

        public Overlap(C startColumn, C endColumn, V startValue, V endValue) {
            this.startColumn = startColumn;
            this.endColumn = endColumn;
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        public boolean matches(R row) {
            if (startValue != null && startValue instanceof Comparable && endValue != null && endValue instanceof Comparable) {
                if (startValue instanceof Date && endValue instanceof Date) {
                    Date rowStartDate = (Date) getValueAt(row, startColumn);
                    Date rowEndDate = (Date) getValueAt(row, endColumn);
                    Date startDate = (Date) startValue;
                    Date endDate = (Date) endValue;
                    return rowStartDate.before(endDate) && startDate.before(rowEndDate);
                } else {
                    Comparable rowStartDate = (Comparable) getValueAt(row, startColumn);
                    Comparable rowEndDate = (Comparable) getValueAt(row, endColumn);
                    Comparable startDate = (Comparable) startValue;
                    Comparable endDate = (Comparable) endValue;
                    return rowStartDate.compareTo(endDate) < 0 && startDate.compareTo(rowEndDate) < 0;
                }
            }
            return false;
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

        @Override
        public boolean matches(R point) {
            if (value != null && value instanceof Comparable) {
                int compared = ((Comparable) value).compareTo(getValueAt(point, column));
                if (valueInclusive) {
                    return compared >= 0;
                } else {
                    return compared > 0;
                }
            }
            return false;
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

        @Override
        public boolean matches(R point) {
            if (value != null && value instanceof Comparable) {
                int compared = ((Comparable) value).compareTo(getValueAt(point, column));
                if (valueInclusive) {
                    return compared <= 0;
                } else {
                    return compared < 0;
                }
            }
            return false;
        }
    }

    public class Equal extends AbstractQuery {
        private final C column;
        private final V value;

        public Equal(C column, V value) {
            this.column = column;
            this.value = value;
        }

        @Override
        public boolean matches(R row) {
            if (value == null) {
                return getValueAt(row, column) == null;
            } else {
                return value.equals(getValueAt(row, column));
            }
        }
    }

    public class Or extends AbstractQuery {
        private final Query<R, C, V> queries[];

        public Or(Query<R, C, V>... predicates) {
            this.queries = predicates;
        }

        @Override
        public boolean matches(R o) {
            for (Query<R, C, V> predicate : queries) {
                if (predicate.matches(o)) return true;
            }
            return false;
        }
    }

    public class And extends AbstractQuery {
        private final Query<R, C, V> queries[];

        public And(Query<R, C, V>... predicates) {
            this.queries = predicates;
        }

        @Override
        public boolean matches(R o) {
            for (Query<R, C, V> predicate : queries) {
                if (!predicate.matches(o)) return false;
            }
            return true;
        }
    }

    public abstract class AbstractQuery implements Query<R, C, V> {
        @Override
        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        @Override
        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        @Override
        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        @Override
        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        @Override
        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        @Override
        public Query<R, C, V> and(Query<R, C, V> predicate) {
            return new And(this, predicate);
        }

        @Override
        public Query<R, C, V> or(Query<R, C, V> predicate) {
            return new Or(this, predicate);
        }
    }

    public QueryBuilder<R, C, V> getQueryBuilder() {
        return queryBuilder;
    }

    public Series<C, ?> getRow(R row) {
        // TODO implement
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public DataFrame join(final Series base, final C baseColumns[]) {
        return null;
    }

    public class DefaultQueryBuilder implements QueryBuilder<R, C, V> {
        private DefaultQueryBuilder() {
        }

        @Override
        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        @Override
        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        @Override
        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        @Override
        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        @Override
        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }

        @Override
        public Query<R, C, V> overlap(C startPoint, C endPoint, V startValue, V endValue) {
            return new Overlap(startPoint, endPoint, startValue, endValue);
        }

        @Override
        public Query<R, C, V> and(Query<R, C, V> q1, Query<R, C, V> q2) {
            return q1.and(q2);
        }

        @Override
        public Query<R, C, V> or(Query<R, C, V> q1, Query<R, C, V> q2) {
            return q1.or(q2);
        }
    }

}
