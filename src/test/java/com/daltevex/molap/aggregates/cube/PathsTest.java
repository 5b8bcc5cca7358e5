/*
 * Checks the small value types behind cube navigation: groups, dimensions, dices and structures,
 * which behave as paths compared by value. It also covers a set that hands back one shared
 * instance per equal value, and selecting the k-th smallest number.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.aggregates.query.Structure;

import org.junit.Assert;
import org.junit.Test;

import java.util.Collections;

public class PathsTest {

    @Test
    public void groupsAndPaths() {
        final Group it2012 = GroupFactory.create("IT", 2012);
        // Two separately built IT/2012 groups are equal, and drillUp removes the last value.
        Assert.assertEquals(it2012, GroupFactory.create("IT", 2012));
        Assert.assertEquals(GroupFactory.create("IT"), it2012.drillUp());
        Assert.assertTrue(it2012.startsWith(GroupFactory.create("IT")));

        final Dimensions dimensions = Dimensions.create("Country").drillDown("Year");
        // Levels are numbered from 0, so Year, drilled after Country, is at index 1.
        Assert.assertEquals(Integer.valueOf(1), dimensions.getIndex("Year"));
        Assert.assertEquals(Dimensions.create("Country"), dimensions.drillUp());

        final Dice dice = Dice.create().drillDown(Collections.<Object>singleton("IT"));
        Assert.assertEquals(Collections.<Object>singleton("CH"), dice.changeLast(Collections.<Object>singleton("CH")).getLast());
        Assert.assertEquals(Boolean.TRUE, Structure.create(false).changeLast(true).getLast());
    }

    @Test
    public void flyweightsAndSelection() {
        final FlyweightSet<String> flyweights = new FlyweightSet<String>();
        final String first = new String("a");
        // put returns the instance already held for an equal value, so the second, distinct string
        // yields the first one.
        Assert.assertSame(first, flyweights.put(first));
        Assert.assertSame(first, flyweights.put(new String("a")));
        Assert.assertTrue(flyweights.contains("a"));

        final double[] values = {5, 1, 4, 2, 3};
        // k is zero-based, so k = 1 picks the second smallest of 1 to 5, which is 2. A clone is
        // passed, as UnivariateStatistics.getPercentile also does.
        Assert.assertEquals(2.0, new KthSelector().select(values.clone(), null, 1), 0.0);
    }
}
