package com.daltevex.molap.dataframe;

/**
 * Holds the two iterables as given; either may be null, meaning unspecified, and
 * ColumnMajorDataFrame passes null for rows.
 */
public class DataFrameEvent<R, C> {

	private final boolean structureChanged;
	private final Iterable<R> affectedRows;
	private final Iterable<C> affectedColumns;

	public DataFrameEvent(Iterable<R> affectedRows, Iterable<C> affectedColumns, boolean structureChanged) {
		this.affectedRows = affectedRows;
		this.affectedColumns = affectedColumns;
		this.structureChanged = structureChanged;
	}

	/***
	 * @return all affected rows; or null if unspecified
	 */
	public Iterable<R> getAffectedRows() {
		return affectedRows;
	}

	/**
	 * @return all affected columns; or null if unspecified
	 */
	public Iterable<C> getAffectedColumns() {
		return affectedColumns;
	}

	public boolean isStructureChanged() {
		return structureChanged;
	}

}
