package com.daltevex.molap.aggregates;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.series.Series;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

public class AggregateTest {

    private static DataFrame<Integer, Object, Object> sales() {
        final Series<Integer, Object> country = SeriesFactory.create("Country", new Object[]{"CH", "CH", "IT", "IT", "IT"});
        final Series<Integer, Object> quantity = SeriesFactory.create("Quantity", new Object[]{1.0, 2.0, 5.0, 7.0, 9.0});
        return new IndexedDataFrame<Integer, Object>(country, quantity);
    }

    @Test
    public void sumPerGroup() {
        final DataFrame<Integer, Object, Object> df = sales();
        final AggregateDataFrame<Object> sums = df.aggregate(df.getSum("Quantity")).drillDown("Country");
        final DataFrame<Group, String, Object> frame = (DataFrame<Group, String, Object>) sums;
        final Group root = sums.getCuboid().getCube().getRootGroup();
        Assert.assertEquals(2, frame.getRowCount());
        Assert.assertEquals("CH", frame.getValueAt(root.drillDown("CH"), "Country"));
        Assert.assertEquals(3.0, frame.getValueAt(root.drillDown("CH"), "Sum(Quantity)"));
        Assert.assertEquals(21.0, frame.getValueAt(root.drillDown("IT"), "Sum(Quantity)"));
    }
}
