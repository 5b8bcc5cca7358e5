package com.daltevex.molap.dataframe;

import com.daltevex.common.annotations.GwtIncompatible;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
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
import com.daltevex.molap.aggregates.aggregation.StdDevAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.aggregation.ThirdQuartileAggregation;
import com.daltevex.molap.aggregates.aggregation.UnivariateStatisticsAggregation;
import com.daltevex.molap.aggregates.aggregation.VarianceAggregation;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.io.PrintStream;

/**
 * <h1>Data Frame</h1>
 * <p/>
 * <p/>
 * The hugely popular data frame concept is extended in the MOLAP library by a column key infrastructure.
 * This extension allows creating data frames with key dimensions on columns as well.
 * <p/>
 * This is ideal for cross-tabulations/correlation tables built from categorical dimensions and the analysis
 * on time series data, where columns are represented by time buckets. The integrated MOLAP capabilities can
 * be used to provide in memory data analysis.
 * <p/>
 * <b>Row and Column Orders</b>
 * In data frame the order of the rows (columns) can be defined by one or more row (column) keys.
 * Multiple dimension keys define alternate sorting, where each sorting is based on the duplicates
 * of the previous.
 * <p/>
 * <b>Indices</b>
 * Indices are defined for the row and column dimensions.
 * An index allows for efficient key based row and column access, and is a requirement for
 * efficiently "reindexing" a row based data frame. Indices are built lazily.
 * <p/>
 * The indices are shared among multiple data frames as they are only defined by row and column
 * keys, and they are not modifiable.
 *
 */
public interface DataFrame<Row, Column, V> {

	/**
	 * Returns the name of the specified column.
	 *
	 * @param column column key
	 * @return name of the column
	 */
	String getColumnName(final Column column);

	/**
	 * The interface's type parameters are named Row and Column; they are type variables, not the
	 * nested Row and Column types of ColumnMajorDataFrame.
	 */
	Class getRowClass(Row row);

	Class getColumnClass(Column column);

	V getValueAt(Row row, Column column);

	/**
	 * The wildcard means a caller cannot count on a row's values being of type V, unlike
	 * getColumn, which returns Series<Row, V>.
	 */
	Series<Column, ?> getRow(Row row);

	Series<Row, V> getColumn(Column column);

	Iterable<Row> rows();

	Iterable<Column> columns();

	Row getRowKey(int address);

	Column getColumnKey(int address);

	int getRowAddress(Row row);

	int getColumnAddress(Column column);

	int getRowCount();

	int getColumnCount();

	/**
	 * The result has Integer row keys in place of this frame's row key type.
	 */
	DataFrame<Integer, Column, V> reindexRows();

	/**
	 * The values of the given column become the row keys, which is why the row key type here is V.
	 */
	DataFrame<V, Column, V> reindexRowsUsingColumn(Column column);

	DataFrame<V, Column, V> reindexRowsUsingColumnDefault(boolean useFirstAsName, Column column);

	/**
	 * Rows are keyed by a MultiKey built from several columns, where the single-column form uses
	 * V.
	 */
	DataFrame<MultiKey, Column, V> reindexRowsUsingColumns(Column... columns);

	DataFrame<MultiKey, Column, V> reindexRowsDefault(boolean useFirstAsName, Column... columns);

	<Column> DataFrame<Row, Column, V> reindexColumns(Column... columns);

	/**
	 * Per the class comment, the returned index is not modifiable and may be shared with other
	 * frames, so it must not be treated as owned by this frame.
	 */
	UniqueIndex<Row> getRowIndex();

	UniqueIndex<Column> getColumnIndex();

	DataFrame<Row, Column, V> orderRows(SortKey<Column>... keys);

	FilterDataFrame<Row, Column, V> filter(MutableFilter<Row> filter);

	DataFrame<Row, Column, V> removeDuplicates(Column... columns);

	/**
	 * Same result type as the overload below; this one takes no includeTotals flag.
	 */
	AggregateDataFrame<Column> aggregate(Aggregation... aggregates);

	AggregateDataFrame<Column> aggregate(boolean includeTotals, Aggregation... aggregates);

	DataFrame<Row, Column, V> remapColumns(Column... columns);

	DataFrame<Row, Column, V> removeColumns(Column... columns);

	DataFrame<Row, Column, V> append(DataFrame<Row, Column, V> dataFrame);

	/**
	 * As with reindexRows, the combined frame has Integer row keys, not the row keys of either
	 * input.
	 */
	DataFrame<Integer, Column, V> appendAndReindex(DataFrame<Row, Column, V> dataFrame);

	/**
	 * Both the argument and the result are raw types, so the compiler checks neither the series'
	 * key or value types nor the returned frame's type parameters.
	 */
	DataFrame join(Series series, Column[] columns);

	UnivariateStatistics getStatistics(Column column);

	// ---- Aggregations ---- //

	DataFrameAggregation getDataFrameAggregation();

	FirstAggregation getFirst(Column column);

	ConstantAggregation getConstant(Object constant);

	Aggregation getRandom(final double minValue, final double maxValue);

	SumAggregation getSum(final Column column);

	CountAggregation getCount(final Column column);

	DistributiveStatisticsAggregation getDistributiveStatistics(final Column column);

	MinAggregation getMin(final Column column);

	MaxAggregation getMax(final Column column);

	MeanAggregation getMean(final Column column);

	VarianceAggregation getVariance(final Column column);

	VarianceAggregation getVarianceByPopulation(final Column column, final Column groupByColumn);

	StdDevAggregation getStdDev(final Column column);

	UnivariateStatisticsAggregation getUnivariateStatistics(final Column column);

	MedianAggregation getMedian(final Column column);

	FirstQuartileAggregation getFirstQuartile(final Column column);

	ThirdQuartileAggregation getThirdQuartile(final Column column);

	PercentileAggregation getPercentileQuartile(final Column column, final double p);

	Aggregation getWeightedSum(final Column column, final Column weightColumn);

	Aggregation getWeightedMean(final Column column, final Column weightColumn);

	CountDistinctAggregation getCountDistinct(final Column column);

	CountDistinctWithNullAggregation getCountDistinctWithNull(final Column column);

	Aggregation getCentroid(final Column column);

	// ---- Printing ---- //

	@GwtIncompatible
	void printSchema();

	@GwtIncompatible
	void print();

	@GwtIncompatible
	void print(PrintStream out, String title, boolean sortColumns);

	// ---- Change Notification ---- //

	/**
	 * A data frame {@link DataFrameListener} can be added to a data frame. When added all events
	 * from the receiver will be passed to the listener.
	 *
	 * @param listener listener to add
	 */
	void addDataFrameListener(DataFrameListener<Row, Column> listener);

    /**
     * Same as {@link #addDataFrameListener(DataFrameListener)}, but the listener is only weakly referenced.
     */
    void addWeakDataFrameListener(DataFrameListener<Row, Column> listener);

    /**
     * Listeners are typed by row and column keys only, so one listener can serve frames with
     * different value types.
     */
    void removeDataFrameListener(DataFrameListener<Row, Column> listener);

	void removeDataFrameListeners();

	// ---- Benchmarking ---- //

	void benchmark();

}
