package com.daltevex.molap.network;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

public class NetworkTest {

    static DataFrame links(Object[] from, Object[] to) {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("From", from), SeriesFactory.create("To", to));
    }

    @Test
    public void shortestDistance() {
        final SimpleNetwork<Object, Object, Object, Object> network = new SimpleNetwork<>(links(new Object[]{"A", "B", "C"}, new Object[]{"B", "C", "D"}), (Object) "From", (Object) "To");
        final FloydWarshall<Object, Object> shortestPaths = new FloydWarshall<>(network);
        final int a = network.getVerticesIndex().getAddress("A");
        final int d = network.getVerticesIndex().getAddress("D");
        Assert.assertEquals(3.0, shortestPaths.dist(a, d), 0.0);
    }
}
