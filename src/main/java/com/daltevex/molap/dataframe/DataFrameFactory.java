package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.io.IOException;

/**
 * A factory for creating new data frames.
 *
 */
public interface DataFrameFactory {

	/**
	 * @return data frame with (rows x columns) of random doubles
	 */
	DataFrame<Integer, String, Double> createRandomDataFrame(int clusterCount, int rowCount, int columnCount);

	/**
	 * @param json a string in GSON array format
	 */
	DataFrame<Integer, String, Object> fromJsonString(String json);


	/**
	 * @param json  a string in GSON object format with columns of equal lengths
	 */
	DataFrame<Integer, String, Object> fromJsonString(String feature, String json);


	/**
	 * Hands the frame to the callback instead of returning it. A failure to read may throw
	 * IOException.
	 */
	void fromJson(String url, final Callback callback) throws IOException;

	/**
	 * Receives the frame that fromJson builds.
	 */
	interface Callback {
		void dataFrameCreated(DataFrame<Integer, String, Object> dataFrame);
	}

	<R, V> DataFrame<R, Object, V> fromColumnSeries(Series<R, V>... columns);

}
