/*
 * Exercises series built through SeriesFactory from arrays, with or without explicit keys, by
 * checking count, sum and mean against exact doubles. Element-wise multiply is checked on
 * identical and partly overlapping keys, and the counts show that only keys present in both
 * operands survive. Head and tail results are checked alone and then as multiply operands. Exact
 * == on doubles holds because every expected value here is a whole number that a double represents
 * exactly.
 */
package com.daltevex.molap.series;

import org.junit.Assert;
import org.junit.Test;

public class SeriesTest {

    @Test
    public void testSeries() {
        // With no key array, the Integer key type comes from the factory; only the three values
        // matter to these checks.
        Series<Integer, Integer> s1 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 });
        Assert.assertTrue("Count: " + s1.count(), s1.count() == 3);
        Assert.assertTrue(s1.sum() == 1110.0);
        // Mean is sum divided by count: 1110 / 3 = 370.
        Assert.assertTrue(s1.mean() == 370.0);

        // The float inputs 10, 100 and 1000 are exact in binary, so the sum still compares equal
        // to 1110.0.
        Series<Integer, Float> s11 = SeriesFactory.create("s2", new Float[] { 10.0f, 100.0f, 1000.0f });
        Assert.assertTrue("Count: " + s11.count(), s11.count() == 3);
        Assert.assertTrue(s11.sum() == 1110.0);
        Assert.assertTrue(s11.mean() == 370.0);
    }

    @Test
    public void testIndexedSeries() {
        Series<String, Integer> s1 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        Assert.assertTrue("Count: " + s1.count(), s1.count() == 3);
        Assert.assertTrue(s1.sum() == 1110.0);
        Assert.assertTrue(s1.mean() == 370.0);

        Series<String, Float> s11 = SeriesFactory.create("s1", new Float[] { 10.0f, 100.0f, 1000.0f }, new String[] { "a", "b", "c" });
        Assert.assertTrue("Count: " + s11.count(), s11.count() == 3);
        Assert.assertTrue(s11.sum() == 1110.0);
        Assert.assertTrue(s11.mean() == 370.0);
    }

    @Test
    public void testMultiply() {
        // Identitcal
        Series<String, Integer> s1 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        // The product of two Integer series is typed Double, so the element type widens during
        // multiply.
        Series<String, Double> s = s1.multiply(s1);
        Assert.assertTrue("Count: " + s.count(), s.count() == 3);
        // Squares of the three values: 100 + 10000 + 1000000 = 1010100, and the mean is 1010100 /
        // 3 = 336700.
        Assert.assertTrue("Sum: " + s.sum(), s.sum() == 1010100.0);
        Assert.assertTrue("Mean: " + s.mean(), s.mean() == 336700.0);

        // Partially overlapping index

        final Series<String, Integer> s11 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        final Series<String, Integer> s2 = SeriesFactory.create("s2", new Integer[] { 10, 100, 1000 }, new String[] { "b", "c", "d" });
        // Only the shared keys b and c pair up; a and d are dropped.
        Series<String, Double> s3 = s11.multiply(s2);
        Assert.assertTrue("Count: " + s3.count(), s3.count() == 2);
        // b gives 100 * 10 = 1000 and c gives 1000 * 100 = 100000, so the sum is 101000 and the
        // mean is 50500.
        Assert.assertTrue("Sum: " + s3.sum(), s3.sum() == 101000.0);
        Assert.assertTrue("Mean: " + s3.mean(), s3.mean() == 50500.0);
    }

    @Test
    public void testHead() {
        Series<String, Integer> s1 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        // Head keeps the first two entries in creation order, a=10 and b=100.
        Series<String, Integer> s2 = s1.head(2);
        Assert.assertTrue("Count: " + s2.count(), s2.count() == 2);
        Assert.assertTrue("Sum: " + s2.sum(), s2.sum() == 110.0);
        Assert.assertTrue("Mean: " + s2.mean(), s2.mean() == 55);

        // Only a and b overlap: 10*10 + 100*100 = 10100.
        Series<String, Double> s = s1.multiply(s2);
        Assert.assertTrue("Count: " + s.count(), s.count() == 2);
        Assert.assertTrue("Sum: " + s.sum(), s.sum() == 10100.0);
        Assert.assertTrue("Mean: " + s.mean(), s.mean() == 5050);

        // Partially overlapping index

        final Series<String, Integer> s11 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        // Head of b,c,d keeps b=10 and c=100, which pair with s11's b=100 and c=1000 for the same
        // 101000 as before.
        final Series<String, Integer> s21 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "b", "c", "d" }).head(2);
        Series<String, Double> s3 = s11.multiply(s21);
        Assert.assertTrue("Count: " + s3.count(), s3.count() == 2);
        Assert.assertTrue("Sum: " + s3.sum(), s3.sum() == 101000.0);
        Assert.assertTrue("Mean: " + s3.mean(), s3.mean() == 50500.0);
    }

    @Test
    public void testTail() {
        Series<String, Integer> s1 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        // Tail keeps the last two entries, b=100 and c=1000.
        Series<String, Integer> s2 = s1.tail(2);
        Assert.assertTrue("Count: " + s2.count(), s2.count() == 2);
        Assert.assertTrue("Sum: " + s2.sum(), s2.sum() == 1100.0);
        Assert.assertTrue("Mean: " + s2.mean(), s2.mean() == 550);

        // b gives 100*100 = 10000 and c gives 1000*1000 = 1000000, so the sum is 1010000.
        Series<String, Double> s = s1.multiply(s2);
        Assert.assertTrue("Count: " + s.count(), s.count() == 2);
        Assert.assertTrue("Sum: " + s.sum(), s.sum() == 1010000.0);
        Assert.assertTrue("Mean: " + s.mean(), s.mean() == 505000);

        // Partially overlapping index

        final Series<String, Integer> s11 = SeriesFactory.create("s1", new Integer[] { 10, 100, 1000 }, new String[] { "a", "b", "c" });
        // Tail of b,c,d keeps c=100 and d=1000, so c is the only key shared with s11.
        final Series<String, Integer> s21 = SeriesFactory.create("s2", new Integer[] { 10, 100, 1000 }, new String[] { "b", "c", "d" }).tail(2);
        Series<String, Double> s3 = s11.multiply(s21);
        // The single product for c is 1000 * 100 = 100000, so sum and mean are equal.
        Assert.assertTrue("Count: " + s3.count(), s3.count() == 1);
        Assert.assertTrue("Sum: " + s3.sum(), s3.sum() == 100000.0);
        Assert.assertTrue("Mean: " + s3.mean(), s3.mean() == 100000.0);
    }
}
