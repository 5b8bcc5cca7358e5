package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

public class SubsetDataFrameTest {

    static DataFrame<Integer, Object, Object> frame(Object[] countries, Object[] quantities) {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Country", countries), SeriesFactory.create("Quantity", quantities));
    }

    @Test
    public void categoricalFilterKeepsMatchingRows() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(frame(new Object[]{"CH", "IT", "CH"}, new Object[]{1, 2, 3}));
        subset.getCategoricalDimension("Country").filterExact("CH");
        Assert.assertEquals(2, subset.getRowCount());
        Assert.assertEquals(0, (int) subset.getRowKey(0));
        Assert.assertEquals(3, subset.getValueAt(2, "Quantity"));
    }
}
