package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

/**
 * A (immutable) data frame that computes the covariance among columns and shows it as a data frame.
 */
public class CovarianceDataFrame<R, C> extends AbstractDataFrame<C, C, Number> {
    private final DataFrame<R, C, Number> dataFrame;
    private int columnCount;

    private                 CovarianceAccumulator[]    accumulators;

    /**
     * Rows and columns are both the source's column keys. Cell (a, b) is the covariance of source
     * columns a and b over all rows.
     */
    public CovarianceDataFrame(final DataFrame<R, C, Number> dataFrame) {
        this.dataFrame = dataFrame;
        this.columnCount = dataFrame.getColumnCount();

        // One slot per unordered column pair, diagonal included, so n columns need n(n+1)/2 slots.
        // E.g. 3 columns give 6.
        this.accumulators = new CovarianceAccumulator[columnCount * (columnCount + 1) / 2];
        initAccumulators(true);
        compute();

        dataFrame.addDataFrameListener(new DataFrameListener<R, C>() {
            @Override
            public void dataFrameChanged(DataFrameEvent<R, C> event) {
                // the source may have gained or lost columns
                columnCount = dataFrame.getColumnCount();
                // New accumulators are needed because compute() only adds to them; reusing the old
                // ones would count every row twice.
                accumulators = new CovarianceAccumulator[columnCount * (columnCount + 1) / 2];
                initAccumulators(true);
                compute();

                notifyDataFrameChanged(new DataFrameEvent(null, null, true));
            }
        });
    }

    public void compute() {
        final int n = this.columnCount;
        // Visits only pairs with i <= j; triangularIndex makes (j, i) read the same slot.
        for (R row : dataFrame.rows()) {
            for (int i = 0; i < n; i++) {
                for (int j = i; j < n; j++) {
                    accumulator(i, j).add(dataFrame.getValueAt(row, dataFrame.getColumnKey(i)), dataFrame.getValueAt(row, dataFrame.getColumnKey(j)));
                }
            }
        }
    }

    private void initAccumulators(boolean unbiased) {
        for (int i = 0; i < columnCount; i++) {
            // j runs over all columns, so each off-diagonal slot is written twice, the second time
            // with an equal new accumulator.
            for (int j = 0; j < columnCount; j++) {
                setAccumulator(i, j, new CovarianceAccumulator(unbiased));
            }
        }
    }

    /**
     * Returns the index in the K-V table for the values i and j.
     *
     * @param i a column address
     * @param j a column address
     * @return index of the values i and j in an arithmetic progression
     */
    private static int triangularIndex(final int i, final int j) {
        // E.g. (1, 2) and (2, 1) both give 2*3/2 + 1 = 4. (2, 2) gives 5, the last slot for 3
        // columns.
        if (j < i) {
            return i * (i + 1) / 2 + j;
        } else {
            return j * (j + 1) / 2 + i;
        }
    }

    /**
     * Returns an accumulator from the K-V table for the values i and j.
     *
     * @param i a column address
     * @param j a column address
     * @return accumulator from the K-V table for the values i and j
     */
    private CovarianceAccumulator accumulator(final int i, final int j) {
        return accumulators[triangularIndex(i, j)];
    }

    private void setAccumulator(final int i, final int j, final CovarianceAccumulator value) {
        accumulators[triangularIndex(i, j)] = value;
    }

    @Override
    public Class getRowClass(C key) {
        return Number.class;
    }

    @Override
    public Class getColumnClass(C key) {
        return Number.class;
    }

    @Override
    public Number getValueAt(C row, C column) {
        // Throws IllegalStateException when the pair has fewer than two rows where both values are
        // non-null.
        return accumulator(dataFrame.getColumnAddress(row), dataFrame.getColumnAddress(column)).getCovariance();
    }

    @Override
    public Series<C, ?> getRow(C row) {
        return null;
    }

    @Override
    public UniqueIndex<C> getRowIndex() {
        return dataFrame.getColumnIndex();
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return dataFrame.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    /**
     * Computes covariance of a pair of double values using one pass and stable arithmetics.
     */
    private final static class CovarianceAccumulator {
        private double meanX       = 0.0;
        private double meanY       = 0.0;
        private double count       = 0.0;
        private double comoment    = 0.0;
        private boolean sample;

        CovarianceAccumulator() {
            this(true);
        }

        CovarianceAccumulator(boolean unbiased) {
            this.sample = unbiased;
        }

        public final void add(final Number x, final Number y) {
            // A row where either value is null is skipped and not counted.
            if (x != null && y != null) {
                count += 1;
                final double dx = (x.doubleValue() - meanX);
                final double dy = (y.doubleValue() - meanY);
                meanX += dx / count;
                meanY += dy / count;
                // dx and dy are taken before the means move. E.g. x = 1, 3 and y = 2, 6: the
                // second step adds 1/2 * 2 * 4 = 4, so the sample covariance is 4 / 1 = 4.
                comoment += (count - 1) / count * dx * dy;
            }
        }

        public final double getCovariance() throws IllegalStateException {
            if (count < 2) {
                throw new IllegalStateException("Number of observations * is < " + 2 + ": " + count + ", 2" + ", true");
            }
            else if (sample) {
                return comoment / (count - 1);
            }
            else {
                return comoment / count;
            }
        }
    }
}
