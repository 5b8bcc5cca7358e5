/*
 * Base class for a two-dimensional table addressed by row key and column key, where every lookup
 * goes through a row unique index, a column unique index and getValueAt. Reordering, reindexing,
 * column removal and de-duplication each return a wrapping ReMappedDataFrame or
 * ReIndexedDataFrame, given a recipe object whose two methods build the new row and column indexes
 * from this frame. Aggregation factories wrap ColumnSeries views, which read cells live through
 * getValueAt, and aggregate() runs them against an in-memory cube created on first use. Per-column
 * statistics are cached in a map that notifyDataFrameChanged empties before it tells the
 * listeners. Listeners sit in a copy-on-write list, either directly or behind weak wrappers that
 * remove themselves once their target has been collected.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.annotations.GwtIncompatible;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CentroidAggregation;
import com.daltevex.molap.aggregates.aggregation.ConstantAggregation;
import com.daltevex.molap.aggregates.aggregation.CountAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctWithNullAggregation;
import com.daltevex.molap.aggregates.aggregation.DataFrameAggregation;
import com.daltevex.molap.aggregates.aggregation.DistributiveStatisticsAggregation;
import com.daltevex.molap.aggregates.aggregation.FirstAggregation;
import com.daltevex.molap.aggregates.aggregation.FirstQuartileAggregation;
import com.daltevex.molap.aggregates.aggregation.MaxAggregation;
import com.daltevex.molap.aggregates.aggregation.MeanAggregation;
import com.daltevex.molap.aggregates.aggregation.MedianAggregation;
import com.daltevex.molap.aggregates.aggregation.MinAggregation;
import com.daltevex.molap.aggregates.aggregation.PercentileAggregation;
import com.daltevex.molap.aggregates.aggregation.RandomAggregation;
import com.daltevex.molap.aggregates.aggregation.StdDevAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.aggregation.ThirdQuartileAggregation;
import com.daltevex.molap.aggregates.aggregation.UnivariateStatisticsAggregation;
import com.daltevex.molap.aggregates.aggregation.VarianceAggregation;
import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.InMemoryCube;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.QueryDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Convenience implementation for data frame. Intended to be extended by others.
 */
public abstract class AbstractDataFrame<Row, Column, V> implements DataFrame<Row, Column, V> {

    /**
     * Iteration order is whatever the row index's keys() yields, so reordered views change order
     * by supplying a different index rather than by moving data.
     */
    public Iterable<Row> rows() {
        return getRowIndex().keys();
    }

    public Iterable<Column> columns() {
        return getColumnIndex().keys();
    }

    public Row getRowKey(final int index) { return getRowIndex().getKey(index); }

    public Column getColumnKey(final int index) {
        return getColumnIndex().getKey(index);
    }

    public int getRowAddress(final Row row) { return getRowIndex().getAddress(row); }

    public int getColumnAddress(final Column column) { return getColumnIndex().getAddress(column); }

    public int getRowCount() {
        return getRowIndex().getSize();
    }

    public int getColumnCount() {
        return getColumnIndex().getSize();
    }

    /**
     * A new ColumnSeries is built on every call; it holds only the column key and reads each value
     * through getValueAt, so it reflects later changes to this frame rather than a snapshot.
     */
    public Series<Row, V> getColumn(final Column column) {
        return new ColumnSeries(column);
    }

    /**
     * Builds the new row order as a DefaultUniqueIndex over the existing row index plus a
     * comparator. The sort keys are tried in the order given, and the first one that returns a
     * non-null, non-zero result decides. For keys (A, B) and two rows with equal A, the comparison
     * is decided by B.
     */
    public DataFrame<Row, Column, V> orderRows(SortKey<Column>... sortKeys) {
        return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {

            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return new DefaultUniqueIndex<Row>(AbstractDataFrame.this.getRowIndex(), new Comparator<Row>() {
                    public int compare(final Row o1, final Row o2) {
                        for (SortKey<Column> key : sortKeys) {
                            // A null result from a sort key counts as a tie, so the comparison
                            // moves on to the next key instead of stopping.
                            final Integer integer = key.compare(AbstractDataFrame.this, o1, o2);
                            if ((integer != null) && (integer != 0)) {
                                return integer;
                            }
                        }

                        // ties keep the original row order
                        final int a1 = AbstractDataFrame.this.getRowAddress(o1);
                        // Worked case: rows at addresses 3 and 7 with every key equal give -1, so
                        // the row at 3 stays first; 0 comes back only when both addresses are the
                        // same.
                        final int a2 = AbstractDataFrame.this.getRowAddress(o2);
                        if (a1 < a2)
                            return -1;
                        else if (a1 == a2)
                            return 0;
                        else
                            return 1;
                    }
                });
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                // Columns are reused as they are; only the row order differs in the returned view.
                return AbstractDataFrame.this.getColumnIndex();
            }
        });
    }


    /**
     * The method declares its own Column type parameter, so the keys given here need not share
     * this frame's column type, and the returned frame is typed by them.
     */
    public <Column> DataFrame<Row, Column, V> reindexColumns(final Column... columns) {
        return new ReIndexedDataFrame<Row, Column, V>(this, new ReIndexedDataFrame.ReIndexRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return AbstractDataFrame.this.getRowIndex();
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                // The new column index holds exactly the given keys in the order they were passed.
                return new DefaultUniqueIndex<Column>(columns);
            }
        });
    }


    /**
     * Same recipe shape as reindexColumns, but it is handed to ReMappedDataFrame and keeps this
     * frame's column type.
     */
    public DataFrame<Row, Column, V> remapColumns(final Column... columns) {
        return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return AbstractDataFrame.this.getRowIndex();
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return new DefaultUniqueIndex<Column>(columns);
            }
        });
    }

    /**
     * The surviving columns are this frame's column index minus an index built from the given
     * keys.
     */
    public DataFrame<Row, Column, V> removeColumns(final Column... columns) {
        return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {

            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return AbstractDataFrame.this.getRowIndex();
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return AbstractDataFrame.this.getColumnIndex().difference(new DefaultUniqueIndex<Column>(columns));
            }
        });
    }

    /**
     * Both frames are wrapped by AppendDataFrame; nothing is copied in this method.
     */
    public DataFrame<Row, Column, V> append(DataFrame<Row, Column, V> dataFrame) {
        return new AppendDataFrame<Row, Column, V>(this, dataFrame);
    }

    /**
     * The combined frame is keyed by Integer rows, not by the original row keys.
     */
    public DataFrame<Integer, Column, V> appendAndReindex(DataFrame<Row, Column, V> dataFrame) {
        return new AppendAndReindexDataFrame<Row, Column, V>(this, dataFrame);
    }

    /**
     * Returns the concrete FilterDataFrame type rather than DataFrame, so callers can use its own
     * members.
     */
    public FilterDataFrame<Row, Column, V> filter(final MutableFilter<Row> filter) {
        return new FilterDataFrame<Row, Column, V>(this, filter);
    }

    /**
     * Keeps the first row for each distinct tuple of values in the given columns, in the original
     * row order. Example with columns (city): rows r1 Paris, r2 Rome, r3 Paris give the row index
     * [r1, r2].
     */
    public DataFrame<Row, Column, V> removeDuplicates(final Column... columns) {
        return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {

            @Override
            public UniqueIndex<Row> buildRowIndex() {
                final List<Row> list = new ArrayList<Row>();
                // Duplicate detection relies on MultiKey equality and hashing over the value
                // tuple; null cell values are placed into the tuple like any other value.
                final Set<MultiKey> keySet = new HashSet<MultiKey>();

                for (Row row : AbstractDataFrame.this.rows()) {
                    final Object[] array = new Object[columns.length];
                    int i=0;
                    for (Column column : columns) {
                        array[i++] = AbstractDataFrame.this.getValueAt(row, column);
                    }

                    // The tuple holds the values in the same order as the columns argument, so the
                    // same values in a different column order form a different key.
                    final MultiKey key = new MultiKey(array);
                    if (!keySet.contains(key)) {
                        list.add(row);
                        keySet.add(key);
                    }
                }

                // The index is built from the kept rows in the order they were first met.
                return new DefaultUniqueIndex<Row>((Row[]) list.toArray());
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return AbstractDataFrame.this.getColumnIndex();
            }
        });
    }

    /**
     * Statistics for a column are computed over all rows on the first request and then served from
     * the cache until notifyDataFrameChanged clears it.
     */
    public UnivariateStatistics getStatistics(final Column column) {
        if (statistics.containsKey(column)) {
            return statistics.get(column);
        } else {
            final UnivariateStatistics univariateStatistics = new UnivariateStatistics(rows(), getColumn(column));
            statistics.put(column, univariateStatistics);
            return univariateStatistics;
        }
    }

    /**
     * The cube is created on the first call and then kept in the cube field for later
     * aggregations.
     */
    protected Cube getCube() {
        if (cube == null) {
            cube = new InMemoryCube(this);
        }
        return cube;
    }

    /**
     * Same as aggregate(true, ...): the row index is included in the result.
     */
    public AggregateDataFrame<Column> aggregate(final Aggregation... aggregations) {
        return aggregate(true, aggregations);
    }

    public AggregateDataFrame<Column> aggregate(final boolean includeIndex, final Aggregation... aggregations) {
        // Every aggregation runs against the cube's apex cuboid through a single CuboidQuery, and
        // QueryDataFrame exposes the result.
        return new QueryDataFrame<Column>(new CuboidQuery(getCube().getApexCuboid(), aggregations), includeIndex);
    }

    /**
     * This factory and the ones after it only build aggregation objects around getColumn(column);
     * nothing is evaluated until the aggregation is used, for example by aggregate.
     */
    public FirstAggregation getFirst(final Column column) {
        return new FirstAggregation(getColumn(column));
    }

    /**
     * Constant and random aggregations read no column at all.
     */
    public ConstantAggregation getConstant(final Object value) {
        return new ConstantAggregation(value);
    }

    public RandomAggregation getRandom(final double min, final double max) {
        return new RandomAggregation(min, max);
    }

    public DataFrameAggregation getDataFrameAggregation() {
        return new DataFrameAggregation();
    }

    public DistributiveStatisticsAggregation getDistributiveStatistics(final Column column) {
        return new DistributiveStatisticsAggregation(getColumn(column));
    }

    /**
     * p is passed through unchanged; its valid range is whatever PercentileAggregation accepts.
     */
    public PercentileAggregation getPercentileQuartile(final Column column, final double p) {
        return new PercentileAggregation(getColumn(column), p);
    }

    public SumAggregation getSum(Column column) {
        return new SumAggregation(getColumn(column));
    }

    public CountAggregation getCount(Column column) {
        return new CountAggregation(getColumn(column));
    }

    public MinAggregation getMin(Column column) {
        return new MinAggregation(getColumn(column));
    }

    public MaxAggregation getMax(Column column) {
        return new MaxAggregation(getColumn(column));
    }

    public MeanAggregation getMean(Column column) {
        return new MeanAggregation(getColumn(column));
    }


    public VarianceAggregation getVariance(Column values) {
        return new VarianceAggregation(getColumn(values));
    }

    /**
     * The second column is passed as a separate population series to VarianceAggregation.
     */
    public VarianceAggregation getVarianceByPopulation(Column values, Column population) {
        return new VarianceAggregation(getColumn(values), getColumn(population));
    }

    public StdDevAggregation getStdDev(Column column) {
        return new StdDevAggregation(getColumn(column));
    }


    public UnivariateStatisticsAggregation getUnivariateStatistics(Column column) {
        return new UnivariateStatisticsAggregation(getColumn(column));
    }

    public MedianAggregation getMedian(Column column) {
        return new MedianAggregation(getColumn(column));
    }

    public FirstQuartileAggregation getFirstQuartile(final Column column) {
        return new FirstQuartileAggregation(getColumn(column));
    }

    public ThirdQuartileAggregation getThirdQuartile(final Column column) {
        return new ThirdQuartileAggregation(getColumn(column));
    }

    /**
     * Sums the row-by-row product of value and weight. Note the order: weight comes first here.
     * Values 2 and 4 with weights 1 and 3 give 2*1 + 4*3 = 14.
     */
    public Aggregation getWeightedSum(final Column weight, final Column column) {
        return new SumAggregation(getColumn(column).multiply(getColumn(weight)));
    }

    /**
     * Divides the weighted sum by the plain sum of the weights: with the numbers above, 14 / (1 +
     * 3) = 3.5. The arguments are swapped when passed to getWeightedSum because that method takes
     * the weight first.
     */
    public Aggregation getWeightedMean(final Column column, final Column weight) {
        return getWeightedSum(weight, column).divide(getSum(weight));
    }

    public CountDistinctAggregation getCountDistinct(final Column column) {
        return new CountDistinctAggregation(getColumn(column));
    }

    public CountDistinctWithNullAggregation getCountDistinctWithNull(final Column column) {
        return new CountDistinctWithNullAggregation(getColumn(column));
    }

    public CentroidAggregation getCentroid(Column column) {
        return new CentroidAggregation(getColumn(column));
    }

    /**
     * The column key's toString is the display name, and a null key gives a null name; the text
     * and HTML print paths turn a null name into "n.a.".
     */
    public String getColumnName(final Column column) {
        if (column != null) {
            return column.toString();
        } else {
            return null;
        }
    }

    /**
     * Writes one line per column to standard output with the simple class name, or an empty type
     * when getColumnClass returns null.
     */
    @GwtIncompatible
    public void printSchema() {
        final PrintStream out = System.out;
        for (Column column : this.columns()) {
            final Class clazz = this.getColumnClass(column);
            out.println(getColumnName(column) + ": " + (clazz != null ? clazz.getSimpleName() : ""));
        }
    }

    /**
     * Writes a three-part table to standard output with every cell right-aligned in 20 characters:
     * column names, then type names, then the rows. Text is cut to 19 characters so that at least
     * one space separates neighbouring columns. Numbers go through the default locale's number
     * format, which groups digits, e.g. 1234567.5 prints as 1,234,567.5 in an English locale.
     */
    @GwtIncompatible
    public void print() {
        final PrintStream out = System.out;

        for (Column column : this.columns()) {
            // A null column name passes through truncate as null, which %20s prints as "null".
            out.printf("%20s", truncate(getColumnName(column), 19));
        }
        out.println();

        for (Column column : this.columns()) {
            final Class clazz = this.getColumnClass(column);
            out.printf("%20s", truncate(clazz != null ? clazz.getSimpleName() : "", 19));
        }
        out.println();

        for (Row row : this.rows()) {
            for (Column column : this.columns()) {
                final Object value = this.getValueAt(row, column);
                if (value != null) {
                    if (value instanceof Number) {
                        out.printf("%20s", truncate(DecimalFormat.getNumberInstance().format(value), 19));
                    } else {
                        out.printf("%20s", truncate(value.toString(), 19));
                    }
                } else {
                    // Null cells show as "(null)" rather than being formatted.
                    out.printf("%20s", "(null)", 19);
                }
            }
            out.println();
        }
    }

    /**
     * Unlike print(), this method walks rows and columns by position through getRowKey and
     * getColumnKey. It uses plain toString for every value, with no number format, and prints
     * "n.a." for null names and values.
     */
    @GwtIncompatible
    public void print(final PrintStream out, final String caption, final boolean html) {
        if (!html) {
            if (caption != null) {
                out.println(caption);
            }

            // The column count is read once, while the row count is read again on each pass of the
            // row loop.
            int columnCount = this.getColumnCount();

            for (int i = 0; i < columnCount; i++) {

                final String columnName = getColumnName(this.getColumnKey(i));
                final String s;
                if (columnName != null) {
                    s = columnName;
                } else {
                    s = "n.a.";
                }

                out.printf("%20s", truncate(s, 19));
            }
            out.println();

            for (int i = 0; i < this.getRowCount(); i++) {
                for (int j = 0; j < columnCount; j++) {
                    final Object value = this.getValueAt(this.getRowKey(i), this.getColumnKey(j));
                    final String s;
                    if (value != null) {
                        s = value.toString();
                    } else {
                        s = "n.a.";
                    }
                    out.printf("%20s", truncate(s, 19));
                }
                out.println();
            }
        } else {

            // In HTML mode the caption, names and values are written verbatim into the markup.
            out.println("<table style=\"width: auto; border-collapse: separate;\">");
            if (caption != null) {
                out.println("<caption>" + caption + "</caption>");
            }
            out.println("<tbody>");


            out.println("<tr>");

            int columnCount = this.getColumnCount();

            for (int i = 0; i < columnCount; i++) {

                final String columnName = getColumnName(this.getColumnKey(i));
                final String s;
                if (columnName != null) {
                    s = columnName;
                } else {
                    s = "n.a.";
                }

                out.print("<th>");
                out.print(s);
                out.println("</th>");
            }
            out.println("</tr>");

            for (int i = 0; i < this.getRowCount(); i++) {
                out.println("<tr>");
                for (int j = 0; j < columnCount; j++) {
                    final Object value = this.getValueAt(this.getRowKey(i), this.getColumnKey(j));
                    final String s;
                    if (value != null) {
                        s = value.toString();
                    } else {
                        s = "n.a.";
                    }
                    // Numeric cells are right-aligned; a null value is not a Number, so "n.a."
                    // cells get a plain td.
                    if (value instanceof Number) {
                        out.print("<td align=\"right\">");
                    } else {
                        out.print("<td>");
                    }
                    out.print(s);
                    out.println("</td>");
                }
                out.println("</tr>");
            }
            out.println("</tbody>");
            out.println("</table>");
        }
    }

    /**
     * Strings longer than len are cut to len-3 characters plus "...", so the result is exactly len
     * long: a 25-character string with len 19 becomes 16 characters plus "...". Shorter strings
     * and null come back unchanged.
     */
    private static String truncate(final String s, final int len) {
        if (s != null) {
            if (s.length() > len) {
                return s.substring(0, len - 3) + "...";
            } else {
                return s;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads every cell 100 times through column series, discards the values and prints the elapsed
     * wall-clock time in milliseconds to standard output.
     */
    public void benchmark() {
        final long ts = System.currentTimeMillis();
        for (int i=0; i<100; i++) {
            for (Column column : columns()) {
                final Series<Row, V> series = getColumn(column);
                for (Row row : rows()) {
                    series.get(row);
                }

            }
        }
        final long te = System.currentTimeMillis();
        System.out.println("Benchmark: " + (te-ts) + " ms");
    }

    /**
     * Live view of one column keyed by this frame's rows; as an inner class it is bound to the
     * enclosing frame, and all of its lookups go back through that frame's row index and
     * getValueAt.
     */
    public class ColumnSeries extends AbstractSeries<Row, V> {
        private Column column;

        /**
         * The private constructor means instances come only from the enclosing frame, through
         * getColumn.
         */
        private ColumnSeries(final Column column) {
            assert column != null;
            this.column = column;
        }

        /**
         * The name is the column key itself, not the string from getColumnName.
         */
        public Object getName() {
            return column;
        }

        public Class getType() {
            return getColumnClass(column);
        }

        public V get(final Row key) {
            return AbstractDataFrame.this.getValueAt(key, column);
        }

        /**
         * Addresses and keys come from the frame's row index, so a series lines up with the
         * frame's rows.
         */
        public Row getKey(int address) {
            return AbstractDataFrame.this.getRowIndex().getKey(address);
        }

        public int size() {return AbstractDataFrame.this.getRowIndex().getSize(); }

        public int getAddress(Row key) { return AbstractDataFrame.this.getRowAddress(key); }

        public Iterable<Row> keys() {
            return AbstractDataFrame.this.getRowIndex().keys();
        }

        public <L> Series<L, V> reindex(L... keys) {
            return null;
        }

        public Series<Row, V> head(int limit) {
            return null;
        }

        public Series<Row, V> tail(int limit) {
            return null;
        }
    }

    /**
     * Replaces the row keys with consecutive integers. The bounds passed are 0 and
     * getRowCount()-1, e.g. 0 and 2 for three rows; an empty frame passes 0 and -1.
     */
    public DataFrame<Integer, Column, V> reindexRows() {
        return new ReIndexedDataFrame<Integer, Column, V>(this, new ReIndexedDataFrame.ReIndexRecipe<Integer, Column>() {
            @Override
            public UniqueIndex<Integer> buildRowIndex() {
                return new IntegerRangeUniqueIndex(0, AbstractDataFrame.this.getRowCount()-1);
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return AbstractDataFrame.this.getColumnIndex();
            }
        });
    }

    /**
     * Same as reindexRowsUsingColumnDefault(true, column): the key column stays among the columns.
     */
    public MutableDataFrame<V, Column, V> reindexRowsUsingColumn(final Column column) {
        return reindexRowsUsingColumnDefault(true, column);
    }

    public MutableDataFrame<V, Column, V> reindexRowsUsingColumnDefault(final boolean keepColumn, final Column column) {
        return new ReIndexedDataFrame<V, Column, V>(this, new ReIndexedDataFrame.ReIndexRecipe<V, Column>() {
            @Override
            public UniqueIndex<V> buildRowIndex() {
                // The array is sized to the row count and filled in rows() order, so the new keys
                // line up with the current row order.
                final Object[] array = new Object[AbstractDataFrame.this.getRowCount()];
                int i = 0;
                for (Row row : AbstractDataFrame.this.rows()) {
                    array[i++] = AbstractDataFrame.this.getValueAt(row, column);
                }

                return new DefaultUniqueIndex<V>((V[]) array);
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                if (keepColumn) {
                    return AbstractDataFrame.this.getColumnIndex();
                } else {
                    // Removes only the key column, by taking the difference with a one-element
                    // index built from it.
                    return AbstractDataFrame.this.getColumnIndex().difference(new DefaultUniqueIndex<Column>((Column[]) new Object[] {column} ));
                }
            }
        });
    }

    /**
     * Same as reindexRowsDefault(true, columns): the key columns stay among the columns.
     */
    public DataFrame<MultiKey, Column, V> reindexRowsUsingColumns(final Column... columns) {
        return reindexRowsDefault(true, columns);
    }

    /**
     * Each row's new key is a MultiKey of its values in the given column order: columns (region,
     * code) with values "north" and 7 give MultiKey(["north", 7]).
     */
    public DataFrame<MultiKey, Column, V> reindexRowsDefault(final boolean keepColumns,
                                                      final Column... columns) {
        return new ReIndexedDataFrame<MultiKey, Column, V>(this, new ReIndexedDataFrame.ReIndexRecipe<MultiKey, Column>() {
            @Override
            public UniqueIndex<MultiKey> buildRowIndex() {
                final MultiKey[] keys = new MultiKey[AbstractDataFrame.this.getRowCount()];
                int i = 0;
                for (Row row : AbstractDataFrame.this.rows()) {
                    final int columnCount = columns.length;
                    final Object[] tuple = new Object[columnCount];
                    int j = 0;
                    for (Column column : columns) {
                        tuple[j++] = AbstractDataFrame.this.getValueAt(row, column);
                    }

                    keys[i++] = new MultiKey(tuple);
                }

                return new DefaultUniqueIndex<MultiKey>(keys);
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                if (keepColumns) {
                    return AbstractDataFrame.this.getColumnIndex();
                } else {
                    return AbstractDataFrame.this.getColumnIndex().difference(new DefaultUniqueIndex<Column>(columns));
                }
            }

        });
    }

    /**
     * A copy-on-write list lets notifyDataFrameChanged iterate a snapshot without locking, and
     * lets a weak wrapper remove itself in the middle of a notification without disturbing the
     * loop.
     */
    private final List<DataFrameListener<Row, Column>> listeners;

    /**
     * The cube field stays null here and is filled by getCube on first use.
     */
    protected AbstractDataFrame() {
        super();
        this.listeners = new CopyOnWriteArrayList<DataFrameListener<Row, Column>>();
        this.statistics = new HashMap<Column, UnivariateStatistics>();
    }

    /**
     * Adding the same listener twice stores it twice, so it is then notified twice for each event.
     */
    public void addDataFrameListener(DataFrameListener<Row, Column> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Only a weak wrapper is stored, so the frame does not keep the listener alive; the caller
     * must hold a strong reference, or the listener may be collected and quietly dropped.
     */
    public void addWeakDataFrameListener(DataFrameListener<Row, Column> listener) {
        synchronized (listeners) {
            listeners.add(new WeakDataFrameListener<Row, Column>(listener));
        }
    }

    /**
     * When a wrapper is passed, it is removed directly. Otherwise every entry is scanned, and weak
     * entries are compared by the listener they wrap. If several entries match, only the last
     * match is removed in this call.
     */
    public void removeDataFrameListener(DataFrameListener<Row, Column> listener) {
        synchronized (listeners) {
            if (listener instanceof WeakDataFrameListener) {
                final boolean remove = listeners.remove(listener);
                // The assertion is checked only when assertions are enabled; otherwise a failed
                // removal passes silently.
                assert remove : listener;
            } else {
                DataFrameListener<Row, Column> toRemove = null;
                for (DataFrameListener<Row, Column> l : listeners) {
                    DataFrameListener<Row, Column> comparable = l;
                    // A weak entry whose target has been collected yields null, which never equals
                    // the listener being removed.
                    if (l instanceof WeakDataFrameListener) {
                        comparable = ((WeakDataFrameListener)l).getListener();
                    }

                    if (listener.equals(comparable)) {
                        toRemove = l;
                    }
                }
                if (toRemove != null) {
                    final boolean remove = listeners.remove(toRemove);
                    assert remove : listener;
                }
            }
        }
    }

    public void removeDataFrameListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Statistics are cleared before the listeners run, so a listener that calls getStatistics
     * during the callback gets values recomputed from the changed data.
     */
    protected void notifyDataFrameChanged(final DataFrameEvent<Row, Column> event) {
        statistics.clear();
        for (DataFrameListener<Row, Column> listener : listeners) {
            listener.dataFrameChanged(event);
        }
    }

    /**
     * Non-static inner class, so each wrapper holds its enclosing frame and can remove itself from
     * that frame's list.
     */
    final class WeakDataFrameListener<R, K> implements DataFrameListener<R, K> {

        private final WeakReference<DataFrameListener<R, K>> reference;

        public WeakDataFrameListener(final DataFrameListener<R, K> listener) {
            this.reference = new WeakReference<DataFrameListener<R, K>>(listener);
        }

        @SuppressWarnings("unchecked")
        public final void dataFrameChanged(final DataFrameEvent event) {
            final DataFrameListener<R, K> listener = getListener();
            // A collected listener is removed only when the next event arrives, so a dead wrapper
            // stays in the list until then.
            if (listener != null) {
                listener.dataFrameChanged((DataFrameEvent<R, K>) event);
            } else {
                // the referenced listener has been garbage collected
                AbstractDataFrame.this.removeDataFrameListener((DataFrameListener) this);
            }
        }

        /**
         * Returns null once the wrapped listener has been garbage collected.
         */
        public final DataFrameListener<R, K> getListener() {
            return reference.get();
        }
    }

    /**
     * Null until getCube first runs; the cube is then kept.
     */
    private Cube cube = null;

    /**
     * Keyed by column key and emptied on every change notification.
     */
    private final Map<Column, UnivariateStatistics> statistics;
}
