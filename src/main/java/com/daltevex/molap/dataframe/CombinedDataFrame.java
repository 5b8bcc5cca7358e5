package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * A data frame that combines two other data frames.
 *
 */
public class CombinedDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> {

	public interface CombinedRecipe<R, C> {
		UniqueIndex<R> buildRowIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second);

		UniqueIndex<C> buildColumnIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second);
	}

	/**
	 * Union of all rows and all columns in all data frames.
	 */
	public static class UnionCombinedRecipe<R, C> implements CombinedRecipe<R, C> {
		@Override
		public UniqueIndex<R> buildRowIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second) {
			return first.getRowIndex().union(second.getRowIndex());
		}

		@Override
		public UniqueIndex<C> buildColumnIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second) {
			return first.getColumnIndex().union(second.getColumnIndex());
		}
	}

	/**
	 * All rows in the first data frame and the union of the columns of both data frames.
	 */
	public static class LeftSemiJoinCombinedRecipe<R, C> implements CombinedRecipe<R, C> {
		@Override
		public UniqueIndex<R> buildRowIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second) {
			// Returns the first frame's own row index object, so rows that exist only in the
			// second frame are dropped.
			return first.getRowIndex();
		}

		@Override
		public UniqueIndex<C> buildColumnIndex(DataFrame<R, C, ?> first, DataFrame<R, C, ?> second) {
			return first.getColumnIndex().union(second.getColumnIndex());
		}
	}

	/**
	 * Lookups prefer the first frame: a key the first frame knows is answered there, and any other
	 * key goes to the second frame even if the second does not hold it either.
	 */
	private final DataFrame<R, C, V> first;
	private final DataFrame<R, C, V> second;
	private final CombinedRecipe<R, C> recipe;

	/**
	 * Built once on first request by the recipe and then kept; nothing here resets them, so later
	 * changes to either frame do not reach these indices.
	 */
	private UniqueIndex<R> rowIndex;
	private UniqueIndex<C> columnIndex;

	/**
	 * @param first first data frame
	 * @param second second data frame
	 * @param recipe builds the row and column indices from both data frames
	 */
	public CombinedDataFrame(final DataFrame<R, C, V> first, final DataFrame<R, C, V> second, final CombinedRecipe<R, C> recipe) {
		this.first = first;
		this.second = second;
		this.recipe = recipe;
	}

	@Override
	public Class getRowClass(R key) {
		if (first.getRowIndex().contains(key)) {
			return first.getRowClass(key);
		} else {
			return second.getRowClass(key);
		}
	}

	@Override
	public Class getColumnClass(C key) {
		if (first.getColumnIndex().contains(key)) {
			return first.getColumnClass(key);
		} else {
			return second.getColumnClass(key);
		}
	}

	@Override
	public V getValueAt(R row, C column) {
		// A cell comes from the first frame only when both its row and its column are in the first
		// frame's indices. For example, a row of the first frame paired with a column only the
		// second has is read from the second.
		if (first.getRowIndex().contains(row) && first.getColumnIndex().contains(column)) {
			return first.getValueAt(row, column);
		} else {
			return second.getValueAt(row, column);
		}
	}

	@Override
	public Series<C, ?> getRow(R row) {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueIndex<R> getRowIndex() {
		if (rowIndex == null) {
			rowIndex = recipe.buildRowIndex(first, second);
		}
		return rowIndex;
	}

	@Override
	public UniqueIndex<C> getColumnIndex() {
		if (columnIndex == null) {
			columnIndex = recipe.buildColumnIndex(first, second);
		}
		assert columnIndex != null;
		return columnIndex;
	}

	@Override
	public DataFrame join(Series series, C[] columns) {
		throw new UnsupportedOperationException();
	}
}
