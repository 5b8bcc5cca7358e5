/*
 * Checks the unique-index contract across its implementations: zero-based addresses in key order,
 * -1 for an absent key, ordering and set operations, head and tail views, and the policies for
 * repeated keys. The keys helper turns each index into an ordered list, so each assertion checks
 * order as well as membership. The last cases read values through IndexedSeries to show which
 * position each kept key points at.
 */
package com.daltevex.molap.index;

import com.daltevex.molap.series.IndexedSeries;
import com.daltevex.molap.series.Series;
import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class UniqueIndexTest {

    /**
     * Copies keys in iteration order, so two indexes with the same keys in a different order give
     * different lists.
     */
    private static <K> List<K> keys(UniqueIndex<K> index) {
        final List<K> keys = new ArrayList<K>();
        for (K key : index.keys()) {
            keys.add(key);
        }
        return keys;
    }

    @Test
    public void keysAndAddresses() {
        final UniqueIndex<String> index = new DefaultUniqueIndex<String>("a", "b", "c");
        Assert.assertEquals(1, index.getAddress("b"));
        Assert.assertEquals("c", index.getKey(2));
        Assert.assertTrue(index.contains("a"));
        Assert.assertEquals(-1, index.getAddress("z"));
        Assert.assertEquals(Arrays.asList("a", "b"), keys(new DefaultUniqueIndex<String>(Arrays.asList("a", "b"))));
        // Building from an index plus a comparator reorders its keys, and the reversed compareTo
        // turns a, b, c into c, b, a.
        Assert.assertEquals(Arrays.asList("c", "b", "a"), keys(new DefaultUniqueIndex<String>(index, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        })));
        Assert.assertEquals(Arrays.asList(3, 4, 5), keys(new IntegerRangeUniqueIndex(3, 5)));
        // Range ends are both included, so 3 to 5 holds three keys and 5 sits at address 5 - 3 =
        // 2.
        Assert.assertEquals(2, new IntegerRangeUniqueIndex(3, 5).getAddress(5));
        Assert.assertEquals(Arrays.asList("b", "c"), keys(DefaultUniqueIndex.fromArray(new String[]{"b", "c"})));
        Assert.assertEquals(new MultiKey("a", 1), new MultiKey(new Object[]{"a", 1}));
        Assert.assertTrue(new MultiKey("a", 1).compareTo(new MultiKey("a", 2)) < 0);
        Assert.assertEquals(new PairKey<String, Integer>("a", 1), new PairKey<String, Integer>("a", 1));
    }

    @Test
    public void missingKeyHasNoAddress() {
        // Addresses are positions in the array, not the values: 9 is at position 1, and 8 is
        // absent even though it lies between the stored values.
        Assert.assertEquals(-1, new IntegerListUniqueIndex(new int[]{7, 9}).getAddress(8));
        Assert.assertEquals(1, new IntegerListUniqueIndex(new int[]{7, 9}).getAddress(9));
        Assert.assertEquals(-1, EmptyUniqueIndex.getInstance().getAddress("x"));
        Assert.assertEquals(-1, new SortedUniqueIndex<String>("b", "a").getAddress("c"));
        Assert.assertEquals(-1, new IntegerRangeUniqueIndex(0, 2).getAddress(3));
    }

    @Test
    public void sortedIndexListsItsKeysInOrder() {
        final SortedUniqueIndex<String> index = new SortedUniqueIndex<String>("c", "a", "b");
        Assert.assertEquals(Arrays.asList("a", "b", "c"), keys(index));
        // Addresses given to keepAddresses refer to the sorted order, so 0 and 2 pick a and c.
        Assert.assertEquals(Arrays.asList("a", "c"), keys(index.keepAddresses(new int[]{0, 2})));
    }

    @Test
    public void algebra() {
        final UniqueIndex<String> abc = new DefaultUniqueIndex<String>("a", "b", "c");
        final UniqueIndex<String> bcd = new DefaultUniqueIndex<String>("b", "c", "d");
        // Union keeps the receiver's keys first and appends only d from the other index.
        Assert.assertEquals(Arrays.asList("a", "b", "c", "d"), keys(abc.union(bcd)));
        Assert.assertEquals(Arrays.asList("b", "c"), keys(abc.intersection(bcd)));
        Assert.assertEquals(Arrays.asList("a"), keys(abc.difference(bcd)));
        Assert.assertEquals(Arrays.asList("a", "b"), keys(abc.head(2)));
        // The kept keys follow the order of the address array, so this call can reorder an index.
        Assert.assertEquals(Arrays.asList("c", "a"), keys(abc.keepAddresses(new int[]{2, 0})));
        Assert.assertEquals(Arrays.asList("a", "c"), keys(new DefaultUniqueIndex<String>("a", "b", "c").remove("b")));
        Assert.assertFalse(new DefaultUniqueIndex<String>("a", "b", "c").remove("b").contains("b"));
        Assert.assertFalse(new DefaultIndex<String>("a", "b", "c").remove("b").contains("b"));
    }

    @Test
    public void headAndTailStayWithinTheKeys() {
        // head(0) gives an empty index, and counts past the size give all keys for sorted, list
        // and range indexes alike.
        Assert.assertEquals(0, new SortedUniqueIndex<String>("b", "a").head(0).getSize());
        Assert.assertEquals(Arrays.asList("a", "b"), keys(new SortedUniqueIndex<String>("b", "a").tail(5)));
        Assert.assertEquals(Arrays.asList(7, 9), keys(new IntegerListUniqueIndex(new int[]{7, 9}).tail(5)));
        Assert.assertEquals(Arrays.asList(0, 1, 2), keys(new IntegerRangeUniqueIndex(0, 2).head(5)));
    }

    @Test
    public void tailKeepsOrderAndAddresses() {
        final UniqueIndex<String> tail = new DefaultUniqueIndex<String>("a", "b", "c", "d").tail(2);
        Assert.assertEquals(Arrays.asList("c", "d"), keys(tail));
        // getKey counts positions from the start of the tail, while getAddress still returns the
        // key's address in the full index, here 2 for c.
        Assert.assertEquals("c", tail.getKey(0));
        Assert.assertEquals(2, tail.getAddress("c"));
        Assert.assertEquals(3, new IntegerRangeUniqueIndex(0, 3).tail(1).getAddress(3));
    }

    @Test
    public void repeatedKeysKeepTheAddressOfTheirValue() {
        final Integer[] values = {1, 2, 3, 4};
        final String[] keys = {"a", "b", "a", "c"};
        // With UseLast the repeated a maps to position 2, so it reads 3, while b and c keep
        // positions 1 and 3 and read 2 and 4.
        final Series<String, Integer> useLast = new IndexedSeries<String, Integer>("s", values, new DefaultUniqueIndex<String>(UniqueIndex.Duplicate.UseLast, keys));
        Assert.assertEquals(Arrays.asList(3, 2, 4), Arrays.asList(useLast.get("a"), useLast.get("b"), useLast.get("c")));
        final UniqueIndex<String> removeLast = new DefaultUniqueIndex<String>(UniqueIndex.Duplicate.RemoveLast, keys);
        Assert.assertEquals(Arrays.asList("a", "b", "c"), keys(removeLast));
        // RemoveLast drops the second a without renumbering, so c keeps position 3 and reads 4,
        // not 3.
        Assert.assertEquals(Integer.valueOf(4), new IndexedSeries<String, Integer>("s", values, removeLast).get("c"));
    }

    @Test(expected = IllegalStateException.class)
    public void repeatedKeyCanBeRefused() {
        // The second "a" makes the ThrowException policy fail during construction.
        new DefaultUniqueIndex<String>(UniqueIndex.Duplicate.ThrowException, "a", "a");
    }
}
