/*
 * Holds a data frame whose rows are objects that answer their own values per column, with columns
 * kept in an insertion-ordered list that can grow. Row keys are fixed at construction. The column
 * index is rebuilt lazily after each added column, and listeners are told which column was added.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnMajorDataFrame<R extends ColumnMajorDataFrame.Row<C, V>, C extends ColumnMajorDataFrame.Column<R, V>, V> extends AbstractMutableDataFrame<R, C, V> {
	private List<C> columns = new ArrayList<>();
	private UniqueIndex<R> rowIndex;
	private UniqueIndex<C> columnIndex;

	public ColumnMajorDataFrame(R... rows) {
		rowIndex = new DefaultUniqueIndex<>(rows);
	}

	public Class getRowClass(R row) {
		return Object.class;
	}

	public Class getColumnClass(C column) {
		return column.getType();
	}

	public V getValueAt(R row, C column) {
		return row.getValue(column);
	}

	public UniqueIndex<R> getRowIndex() {
		return rowIndex;
	}

	public UniqueIndex<C> getColumnIndex() {
		if (columnIndex == null) {
			// Cached until the next addColumn clears it, so repeated reads share one index.
			columnIndex = new DefaultUniqueIndex<>(columns, true);
		}
		return columnIndex;
	}

	public void addColumn(C column) {
		columns.add(column);
		columnIndex = null;
		// Reports the new column as the only affected one, with rows unspecified and no
		// structure-change flag.
		notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
	}

	public void addColumn(int index, C column) {
		columns.add(index, column);
		columnIndex = null;
		notifyDataFrameChanged(new DataFrameEvent(null, Collections.singletonList(column), false));
	}

	@Override
	public void setValueAt(R row, C column, V value) {

	}

	@Override
	public DataFrame join(Series series, C[] columns) {
		return null;
	}

	@Override
	public Series<C, ?> getRow(R row) {
		return null;
	}

	public interface Row<C, V> {
		V getValue(C column);
	}

	public interface Column<R, V> {
		Class getType();
	}
}
