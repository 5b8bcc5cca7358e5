/*
 * Checks that groups drilled down from the root are linked groups that compare by their path
 * values. Separate drill-downs with the same value are equal, and different values are not. At
 * each depth, getPath(i) agrees with the array returned by getPath().
 */
package com.daltevex.molap;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.GroupFactory;
import com.daltevex.molap.aggregates.cube.LinkedGroup;

import org.junit.Assert;
import org.junit.Test;

public class LinkedGroupTest {

    @Test
    public void test() {
        final Group root = GroupFactory.createRoot();

        final Group one = root.drillDown("one");
        final Group two = root.drillDown("two");

        Assert.assertTrue(one instanceof LinkedGroup);

        Assert.assertTrue(one.getLast().equals("one"));
        // The reference comparison passes only if the group keeps the very literal passed in;
        // identical string literals are interned.
        Assert.assertTrue(two.getLast() == "two");
        Assert.assertTrue(!one.equals(two));

        final Group onePrime = root.drillDown("one");
        Assert.assertTrue(one.equals(onePrime));

        Assert.assertTrue(one.getPath(0).toString(), one.getPath(0).equals("one"));
        Assert.assertTrue(one.getPath(0).toString(), one.getPath(0)
                .equals(one.getPath()[0]));

        final Group oneA = one.drillDown("A");

        Assert.assertTrue(oneA.getPath(0).toString(), oneA.getPath(0).equals(oneA.getPath()[0]));
        Assert.assertTrue(oneA.getPath(1).toString(), oneA.getPath(1).equals(oneA.getPath()[1]));
    }
}
