/*
 * Computes min, max, sum and count for one column of a data frame in a single pass, and returns
 * them in an immutable holder that also derives the mean. Nulls and values that are neither Number
 * nor Date are skipped. Dates count by their epoch milliseconds.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.util.Date;

@Deprecated
public class DataFrameHelper {

	public static class ColumnStatistics {
		private final Number min;
		private final Number max;
		private final double sum;
		private final long count;

		public ColumnStatistics(Number min, Number max, double sum, long count) {
			this.min = min;
			this.max = max;
			this.sum = sum;
			this.count = count;
		}

		public Number getMin() {
			return min;
		}

		public Number getMax() {
			return max;
		}

		public double getSum() {
			return sum;
		}

		public long getCount() {
			return count;
		}

		public double getMean() {
			// With no counted values this is 0.0/0, giving NaN rather than an exception.
			return sum / count;
		}

		@Override
		public String toString() {
			return "ColumnStatistics{" +
					"min=" + min +
					", max=" + max +
					", sum=" + sum +
					", count=" + count +
					'}';
		}
	}

	@Deprecated
	public static <R, C> ColumnStatistics getColumnStatistics(final DataFrame<R, C, ?> dataFrame, C column) {
		Number min = null;
		Number max = null;
		double sum = 0.0;
		long count = 0;

		final Series someSeries = dataFrame.getColumn(column);

		for (R row : dataFrame.rows()) {
			Object value = null;
			if ((value = someSeries.get(row)) == null) {
				continue;
			}

			if (value instanceof Number) {
				Number number = (Number) value;
				final double v = number.doubleValue();

				if (number instanceof Double) {
					if (!Double.isNaN(v) && !Double.isInfinite(v)) {
						// Min and max keep the original Number object, and strict comparisons keep
						// the first of equal values. Example: 3, null, NaN, 1 as Doubles give min
						// 1, max 3, sum 4, count 2, mean 2.
						if (min == null || v < min.doubleValue()) {
							min = number;
						}
						if (max == null || v > max.doubleValue()) {
							max = number;
						}
						sum += number.doubleValue();
						count++;
					}
				} else if (number instanceof Float) {
					final float floatValue = number.floatValue();
					if (!Float.isNaN(floatValue) && !Float.isInfinite(floatValue)) {
						if (min == null || v < min.doubleValue()) {
							min = number;
						}
						if (max == null || v > max.doubleValue()) {
							max = number;
						}
						sum += v;
						count++;
					}
				} else {
					if (min == null || v < min.doubleValue()) {
						min = number;
					}
					if (max == null || v > max.doubleValue()) {
						max = number;
					}
					sum += v;
					count++;
				}
			} else if (value instanceof Date) {
				Date date = (Date) value;
				final long v = date.getTime();

				if (min == null || v < min.doubleValue()) {
					// The millisecond value is boxed as a Long, so a date column reports min and
					// max as Longs, not Dates.
					min = v;
				}
				if (max == null || v > max.doubleValue()) {
					max = v;
				}
				sum += v;
				count++;
			}
		}

		return new ColumnStatistics(min, max, sum, count);
	}

}
