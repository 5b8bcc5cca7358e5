/*
 * Exercises series built through SeriesFactory: typed series with a presence mask,
 * dictionary-coded series, keyed series, statistics that skip nulls and non-numbers, and
 * arithmetic aligned on the union of keys. It also chains head, tail, reindex and rename views
 * over one base series. Each assertion checks that a key, value or name survives one more
 * wrapping.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SeriesJobsTest {

    private static <K> List<K> keys(Series<K, ?> series) {
        final List<K> keys = new ArrayList<K>();
        for (K key : series.keys()) {
            keys.add(key);
        }
        return keys;
    }

    @Test
    public void createReadAndWriteCells() {
        // The boolean array marks which cells hold a value: position 1 is false, so get returns
        // null until set fills it; a null mask leaves every cell present.
        final MutableSeries<Integer, Integer> integers = SeriesFactory.createInteger(new int[]{4, 5, 6}, new boolean[]{true, false, true});
        Assert.assertNull(integers.get(1));
        integers.set(1, 9);
        Assert.assertEquals(Integer.valueOf(9), integers.get(1));
        Assert.assertEquals(Long.valueOf(7), SeriesFactory.createLong(new long[]{7}, null).get(0));
        Assert.assertEquals(Float.valueOf(1.5f), SeriesFactory.createFloat(new float[]{1.5f}, null).get(0));

        // Byte and short arrays are codes into the dictionary: 1 reads b, 0 reads a, and -1 reads
        // null.
        final Series<Integer, String> dictionary = SeriesFactory.create("d", new String[]{"a", "b"}, new byte[]{1, 0, -1});
        Assert.assertEquals(Arrays.asList("b", "a", null), Arrays.asList(dictionary.get(0), dictionary.get(1), dictionary.get(2)));
        Assert.assertEquals("b", SeriesFactory.create("s", new String[]{"a", "b"}, new short[]{1}).get(0));

        final Series<String, Integer> indexed = SeriesFactory.create("i", new Integer[]{10, 20}, new String[]{"x", "y"});
        Assert.assertEquals(2, indexed.size());
        Assert.assertEquals(1, indexed.getAddress("y"));
        Assert.assertEquals("y", indexed.getKey(1));
        Assert.assertEquals(-1, indexed.getAddress("z"));
        Assert.assertEquals(Arrays.asList("x", "y"), keys(indexed));
    }

    @Test
    public void nullCellOfDoubleAndFloatSeriesCanBeSet() {
        final MutableSeries<Integer, Double> doubles = SeriesFactory.createDouble(new double[]{1, 2}, new boolean[]{true, false});
        doubles.set(1, 5.0);
        Assert.assertEquals(Double.valueOf(5.0), doubles.get(1));
        // Setting null clears a present cell, the reverse of filling an absent one.
        doubles.set(0, null);
        Assert.assertNull(doubles.get(0));

        final MutableSeries<Integer, Float> floats = SeriesFactory.createFloat(new float[]{1, 2}, new boolean[]{false, true});
        floats.set(0, 3f);
        Assert.assertEquals(Float.valueOf(3f), floats.get(0));
    }

    @Test
    public void statistics() {
        // The null is skipped, leaving 4, 1, 7, 1; sorted as 1, 1, 4, 7, the median is the lower
        // middle value, 1. The mean is 13 / 4 = 3.25, and the deviations 0.75 + 2.25 + 3.75 + 2.25
        // = 9 average to 2.25.
        final Series<String, Integer> series = SeriesFactory.create("s", new Integer[]{4, 1, null, 7, 1}, new String[]{"a", "b", "c", "d", "e"});
        Assert.assertEquals(Integer.valueOf(1), series.median());
        Assert.assertEquals(2.25, series.meanAbsoluteDeviation(), 1e-9);
        Assert.assertEquals(Integer.valueOf(1), series.min());
        Assert.assertEquals(Integer.valueOf(7), series.max());
        // countUnique sees 1, 4 and 7, and indexMin gives b, the first of the two keys holding 1.
        Assert.assertEquals(Integer.valueOf(3), series.countUnique());
        Assert.assertEquals("b", series.indexMin());
        Assert.assertEquals("d", series.indexMax());
        // Non-numeric cells are left out, so the mean is (2 + 4) / 2 = 3, and a series with no
        // numbers gives null.
        Assert.assertEquals(Double.valueOf(3.0), SeriesFactory.create("m", new Object[]{2.0, "x", 4.0}).mean());
        Assert.assertNull(SeriesFactory.create("t", new Object[]{"x"}).mean());
    }

    @Test
    public void arithmeticOverTheUnionOfKeys() {
        final Series<String, Integer> a = SeriesFactory.create("a", new Integer[]{1, 2}, new String[]{"x", "y"});
        final Series<String, Integer> b = SeriesFactory.create("b", new Integer[]{10, 20}, new String[]{"y", "z"});
        // Results are Doubles keyed by the union x, y, z. y gives 2 + 10 = 12; x, present only on
        // the left, keeps 1 under add, and z, present only on the right, gives null under
        // subtract.
        Assert.assertEquals(Double.valueOf(12.0), a.add(b).get("y"));
        Assert.assertEquals(Double.valueOf(1.0), a.add(b).get("x"));
        Assert.assertEquals(Double.valueOf(-8.0), a.subtract(b).get("y"));
        Assert.assertNull(a.subtract(b).get("z"));
        Assert.assertEquals(Double.valueOf(20.0), a.multiply(b).get("y"));
        Assert.assertEquals(Double.valueOf(0.2), a.divide(b).get("y"));
        Assert.assertEquals(Double.valueOf(1.0), a.divide(2.0).get("y"));
        Assert.assertEquals(Double.valueOf(4.0), a.pow(2.0).get("y"));
    }

    @Test
    public void headTailAndReindexViews() {
        final MutableSeries<Integer, String> series = SeriesFactory.create("s", new String[]{"x0", "x1", "x2", "x3"});
        final Series<Integer, String> tail = series.tail(2);
        // A tail keeps the original keys, so its first key is 2 and get(2) reads x2.
        Assert.assertEquals(Arrays.asList(2, 3), keys(tail));
        Assert.assertEquals("x2", tail.get(2));
        Assert.assertEquals("x1", series.head(2).get(1));

        final Series<Integer, Integer> integers = SeriesFactory.create(new Integer[]{5, 6, 7});
        Assert.assertEquals(Integer.valueOf(7), integers.tail(1).get(2));
        // reindex assigns the new keys by position, so b labels the second value.
        Assert.assertEquals(Double.valueOf(6), SeriesFactory.createDouble(new double[]{5, 6}, null).reindex("a", "b").get("b"));
        Assert.assertEquals(Float.valueOf(6), SeriesFactory.createFloat(new float[]{5, 6}, null).reindex("a", "b").get("b"));

        Assert.assertEquals(Integer.valueOf(20), SeriesFactory.create("i", new Integer[]{10, 20}, new String[]{"x", "y"}).reindex(1, 2).get(2));
        final Series<String, String> relabelled = series.reindex("a", "b", "c", "d");
        Assert.assertEquals("x2", relabelled.get("c"));
        Assert.assertEquals("x3", relabelled.tail(1).get("d"));

        final Series<Integer, String> dictionary = SeriesFactory.create("d", new String[]{"a", "b"}, new byte[]{0, 1, 1});
        // The dictionary tail keeps keys 1 and 2, with key 1 decoding code 1 to b, and after
        // reindexing p labels the first cell, code 0, a.
        Assert.assertEquals(Arrays.asList(1, 2), keys(dictionary.tail(2)));
        Assert.assertEquals("b", dictionary.tail(2).get(1));
        Assert.assertEquals("a", dictionary.reindex("p", "q", "r").get("p"));
        Assert.assertEquals("b", SeriesFactory.create("s", new String[]{"a", "b"}, new short[]{0, 1}).reindex("p", "q").get("q"));

        final Series<Integer, String> renamed = new RenamedSeries<Integer, String>("r", series);
        // The new name carries through head and reindex views, and tail(3) of four cells starts at
        // key 1.
        Assert.assertEquals("r", renamed.head(1).getName());
        Assert.assertEquals("x1", renamed.tail(3).get(1));
        final Series<String, String> renamedRelabelled = renamed.reindex("a", "b", "c", "d");
        Assert.assertEquals("r", renamedRelabelled.getName());
        Assert.assertEquals("x2", renamedRelabelled.get("c"));

        // The recipe supplies the new key index, whose four keys label the base cells by position,
        // so s reads x3; reindexing again with 1 and 2 makes 2 read the second cell, x1.
        final Series<String, String> reIndexed = new ReIndexedSeries<String, String, Integer>(series, new ReIndexedSeries.ReIndexRecipe<String>() {
            @Override
            public com.daltevex.molap.index.UniqueIndex<String> buildIndex() {
                return new DefaultUniqueIndex<String>("p", "q", "r", "s");
            }
        });
        Assert.assertEquals("x3", reIndexed.get("s"));
        Assert.assertEquals("x3", reIndexed.tail(1).get("s"));
        Assert.assertEquals("x1", reIndexed.reindex(1, 2).get(2));
    }

    @Test
    public void unnamedSeriesCompareByIdentity() {
        final Series<Integer, String> first = SeriesFactory.create(new String[]{"a"});
        final Series<Integer, String> second = SeriesFactory.create(new String[]{"a"});
        // Unnamed series with equal content stay unequal, and both stay in the HashSet, while
        // named series are equal by name alone even though a differs from b.
        Assert.assertNotEquals(first, second);
        Assert.assertEquals(2, new HashSet<Object>(Arrays.asList(first, second, first)).size());
        Assert.assertEquals(SeriesFactory.create("n", new String[]{"a"}), SeriesFactory.create("n", new String[]{"b"}));
    }
}
