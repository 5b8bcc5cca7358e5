/*
 * Checks the numeric views over a three-row frame: the number-only view, column statistics,
 * normalization, correlation and covariance, minimum and maximum, scalar arithmetic, cached
 * arrays, the Commons Math RealMatrix adapter, random frames and distance matrices. Because y is
 * exactly twice x, each expected value can be worked by hand from x = 1, 2, 3.
 */
package com.daltevex.molap.dataframe.matrix;

import com.daltevex.molap.dataframe.CovarianceDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.dataframe.MinMaxDataFrame;
import com.daltevex.molap.dataframe.NumberDataFrame;
import com.daltevex.molap.dataframe.WrappedDataFrame;
import com.daltevex.molap.dataframe.math.DataFrameRealMatrix;
import com.daltevex.molap.expression.ExpressionCalculatedColumn;
import com.daltevex.molap.series.SeriesFactory;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Assert;
import org.junit.Test;

public class MatrixTest {

    /**
     * x = 1, 2, 3; y = 2, 4, 6 (twice x); a text column that the number view leaves out.
     */
    private static NumberDataFrame<Integer, Object> numbers() {
        final DataFrame<Integer, Object, Object> frame = new IndexedDataFrame(
                SeriesFactory.create("x", new Double[]{1.0, 2.0, 3.0}), SeriesFactory.create("name", new String[]{"a", "b", "c"}),
                SeriesFactory.create("y", new Double[]{2.0, 4.0, 6.0}));
        return new NumberDataFrame<Integer, Object>(frame);
    }

    @Test
    public void numberViewAndStatistics() {
        final NumberDataFrame<Integer, Object> numbers = numbers();
        // The String column is dropped, leaving x and y.
        Assert.assertEquals(2, numbers.getColumnCount());
        Assert.assertEquals(4.0, numbers.getDouble(1, "y"), 0.0);
        Assert.assertEquals(3, numbers.getColumnVector("x").size());
        Assert.assertEquals(6.0, numbers.getRowVector(2).getDouble("y"), 0.0);

        final StatMatrix<Integer, Object> stat = new StatMatrix<Integer, Object>(numbers);
        // Mean of y is (2 + 4 + 6) / 3 = 4, and the deviation divides by n: sqrt((4 + 0 + 4) / 3)
        // = sqrt(8/3).
        Assert.assertEquals(4.0, stat.getDouble(StatMatrix.Type.Avg, "y"), 1e-9);
        Assert.assertEquals(Math.sqrt(8.0 / 3), stat.getDouble(StatMatrix.Type.StdDev, "y"), 1e-9);
        // x has mean 2 and deviation sqrt(2/3), so row 2 gives (3 - 2) / sqrt(2/3) = sqrt(1.5).
        Assert.assertEquals(Math.sqrt(1.5), new NormalizedMatrix<Integer, Object>(numbers, stat).getDouble(2, "x"), 1e-9);

        Assert.assertEquals(1.0, new ColumnCorrelationMatrix<Integer, Object>(numbers).getDouble("x", "y"), 1e-9);
        // This covariance divides by n - 1: ((-1)(-2) + 0 + (1)(2)) / 2 = 2.
        Assert.assertEquals(2.0, new CovarianceDataFrame<Integer, Object>(numbers).getValueAt("x", "y").doubleValue(), 1e-9);
        final WrappedDataFrame<Integer, Object, Object> growing = new WrappedDataFrame<Integer, Object, Object>(
                new IndexedDataFrame(SeriesFactory.create("x", new Double[]{1.0, 2.0, 3.0}), SeriesFactory.create("y", new Double[]{2.0, 4.0, 6.0})));
        growing.addOriginalColumns();
        // Built before z exists, so the assertion checks that it picks up a derived column added
        // later; z = 3x gives ((-1)(-3) + 0 + (1)(3)) / 2 = 3.
        final CovarianceDataFrame<Integer, Object> covariance = new CovarianceDataFrame<Integer, Object>((DataFrame) growing);
        growing.addDerivedColumn(new ExpressionCalculatedColumn<Integer, Object, Object>("z", "[x] * 3"));
        Assert.assertEquals(3.0, covariance.getValueAt("x", "z").doubleValue(), 1e-9);

        final MinMaxDataFrame<Object> minMax = new MinMaxDataFrame<Object>(numbers);
        Assert.assertEquals(2.0, minMax.getValueAt(MinMaxDataFrame.Row.Min, "y").doubleValue(), 0.0);
        Assert.assertEquals(3.0, minMax.getValueAt(MinMaxDataFrame.Row.Max, "x").doubleValue(), 0.0);
    }

    @Test
    public void scalarOperationsCachesAndRealMatrix() {
        final NumberDataFrame<Integer, Object> numbers = numbers();
        // Each operation starts again from y at row 1, which is 4: 4 + 1 = 5, 4 times 2 = 8, 4 / 2
        // = 2.
        Assert.assertEquals(5.0, numbers.scalarPlus(1).getDouble(1, "y"), 0.0);
        Assert.assertEquals(8.0, numbers.scalarMult(2).getDouble(1, "y"), 0.0);
        Assert.assertEquals(2.0, numbers.scalarDivide(2).getDouble(1, "y"), 0.0);

        final CacheMatrix<Integer, Object> cache = new CacheMatrix<Integer, Object>(numbers);
        // Indices are row, then column position in the number view, so [2][1] is y at row 2.
        Assert.assertEquals(6.0, cache.getData()[2][1], 0.0);

        final RealMatrix real = new DataFrameRealMatrix<Integer, Object>(numbers);
        Assert.assertEquals(3, real.getRowDimension());
        Assert.assertEquals(6.0, real.getEntry(2, 1), 0.0);
        // Entry (1, 0) of the transpose times the matrix is the dot product of y and x: 2 + 8 + 18
        // = 28.
        Assert.assertEquals(28.0, real.transpose().multiply(real).getEntry(1, 0), 1e-9);

        final Matrix<Integer, Object> random = (Matrix) new NumberDataFrame<Integer, String>(new com.daltevex.molap.dataframe.AbstractDataFrameFactory() {
            @Override
            public void fromJson(String url, Callback callback) {
            }
        }.createRandomDataFrame(2, 5, 3));
        Assert.assertEquals(5, random.getRowCount());
        Assert.assertEquals(3, random.getColumnCount());
    }

    @Test
    public void distanceMatrices() {
        final SimpleMutableMatrix distances = new SimpleMutableMatrix(3, 3);
        distances.setDouble(1, 0, 2.0);
        distances.setDouble(0, 1, 2.0);
        distances.setDouble(2, 0, 4.0);
        distances.setDouble(0, 2, 4.0);
        distances.setDouble(2, 1, Double.POSITIVE_INFINITY);
        distances.setDouble(1, 2, Double.POSITIVE_INFINITY);
        // The cache is expected to return both symmetric entries unchanged.
        final CacheDistanceMatrix<Integer, Integer> cache = new CacheDistanceMatrix<Integer, Integer>(distances);
        Assert.assertEquals(4.0, cache.getDouble(0, 2), 0.0);
        Assert.assertEquals(4.0, cache.getDouble(2, 0), 0.0);

        // infinite distances stay out of the average: (2 + 2 + 4 + 4) / (4 + 3) = 12 / 7
        final CalibratedDistanceMatrix<Integer, Integer> calibrated = new CalibratedDistanceMatrix<Integer, Integer>(distances, 0.5, 12.0);
        // 0.5 times 12 is 6, divided by the average 12/7 gives 3.5, and the entry 2.0 scaled by it
        // is expected as 7.
        Assert.assertEquals(2.0 * (0.5 * 12.0 / (12.0 / 7)), calibrated.getDouble(1, 0), 1e-9);
    }
}
