/*
 * Runs a crossfilter over a data frame. Each dimension is made from a column and holds a filter,
 * and the subset shows only the rows that pass every dimension. Dimensions count rows per bin over
 * all rows (density) and over rows passing the other filters (active density). Row keys in the
 * subset stay those of the unfiltered frame. The shop fixture has five rows, with countries CH,
 * IT, CH, FR, IT, quantities 1 to 5, tag strings, and dates one second apart. Groups, listeners
 * and selections are checked last.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.NullSelection;
import com.daltevex.filter.SimpleIndexFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.IndexedDataFrame;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SubsetDataFrameTest {

    static DataFrame<Integer, Object, Object> frame(Object[] countries, Object[] quantities) {
        return new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Country", countries), SeriesFactory.create("Quantity", quantities));
    }

    /**
     * Country, Quantity, Tags, Day for rows 0..4.
     */
    static DataFrame<Integer, Object, Object> shop() {
        return new IndexedDataFrame<Integer, Object>(
                SeriesFactory.create("Country", new Object[]{"CH", "IT", "CH", "FR", "IT"}),
                SeriesFactory.create("Quantity", new Object[]{1, 2, 3, 4, 5}),
                SeriesFactory.create("Tags", new Object[]{"Red Wine", "white-wine", "red;beer", "Beer", "water"}),
                SeriesFactory.create("Day", new Object[]{new Date(0), new Date(1000), new Date(2000), new Date(3000), new Date(4000)}));
    }

    static <K> List<K> rows(DataFrame<K, ?, ?> frame) {
        final List<K> rows = new ArrayList<K>();
        for (K row : frame.rows()) {
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void categoricalFilterKeepsMatchingRows() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(frame(new Object[]{"CH", "IT", "CH"}, new Object[]{1, 2, 3}));
        subset.getCategoricalDimension("Country").filterExact("CH");
        Assert.assertEquals(2, subset.getRowCount());
        // CH sits at rows 0 and 2, and the subset keeps the original keys, so its first key is 0
        // and key 2 still reads quantity 3.
        Assert.assertEquals(0, (int) subset.getRowKey(0));
        Assert.assertEquals(3, subset.getValueAt(2, "Quantity"));
        subset.reset();
        // After reset and updateFiltersUsingArrays, all three rows are back.
        subset.updateFiltersUsingArrays();
        Assert.assertEquals(3, subset.getRowCount());
    }

    @Test
    public void crossfilterCountsRespectTheOtherDimensions() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        final CategoricalDimension<Integer, Object, Object> country = subset.getCategoricalDimension("Country");
        final CategoricalDimension<Integer, Object, Object> quantity = subset.getCategoricalDimension("Quantity");
        // Quantities 2, 3 and 4 keep rows 1 to 3. CH has two rows overall, but only row 2 passes
        // the quantity filter, so its active density is 1. isFiltered is true for the dropped row
        // 0.
        quantity.filterExactIterable(Arrays.<Object>asList(2, 3, 4));
        Assert.assertEquals(Arrays.asList(1, 2, 3), rows(subset));
        Assert.assertEquals(2.0, country.getDensity("CH"), 0.0);
        Assert.assertEquals(1.0, country.getActiveDensity("CH"), 0.0);
        Assert.assertTrue(subset.getOutputFilter().isFiltered(0));
        Assert.assertFalse(subset.getOutputFilter().isFiltered(1));

        // The inverse flag makes filterExact drop IT from rows 1 to 3, leaving rows 2 and 3.
        // filterAll then clears only the country filter, and reset clears all filters.
        country.setInverseFilter(true);
        country.filterExact("IT");
        Assert.assertEquals(Arrays.asList(2, 3), rows(subset));
        country.setInverseFilter(false);
        country.filterAll();
        Assert.assertEquals(Arrays.asList(1, 2, 3), rows(subset));
        subset.reset();
        Assert.assertEquals(5, subset.getRowCount());
    }

    @Test
    public void inverseFilterOnSeveralCategoriesKeepsTheRowsInNone() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(frame(new Object[]{"A", "B", "A", "C", "B", "A", "C", "A"}, new Object[8]));
        final CategoricalDimension<Integer, Object, Object> category = subset.getCategoricalDimension("Country");
        category.setInverseFilter(true);
        category.filterExact("A");
        // Inverse on A drops rows 0, 2, 5 and 7; adding B also drops rows 1 and 4, leaving the C
        // rows 3 and 6.
        Assert.assertEquals(Arrays.asList(1, 3, 4, 6), rows(subset));
        category.filterExact("A", "B");
        Assert.assertEquals(Arrays.asList(3, 6), rows(subset));
    }

    @Test
    public void missingBinKeepsTheOtherBins() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        final CategoricalDimension<Integer, Object, Object> country = subset.getCategoricalDimension("Country");
        // A value with no rows does not stop CH from matching, but on its own it leaves no rows.
        country.filterExact("CH", "nowhere");
        Assert.assertEquals(Arrays.asList(0, 2), rows(subset));
        country.filterExact("nowhere");
        Assert.assertEquals(0, subset.getRowCount());
    }

    @Test
    public void ordinalRanges() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        final OrdinalDimension<Integer, Object, Object> quantity = subset.getOrdinalDimension("Quantity");
        Assert.assertFalse(quantity.isActive());
        // Ranges include both ends, so 2 to 4 keeps rows 1 to 3. Reversed bounds keep the rows
        // outside, quantities 1 and 5 at rows 0 and 4.
        quantity.filterRange(2, 4);
        Assert.assertTrue(quantity.isActive());
        Assert.assertEquals(Arrays.asList(1, 2, 3), rows(subset));
        quantity.filterRange(4, 2);
        Assert.assertEquals(Arrays.asList(0, 4), rows(subset));
        quantity.filterAll();

        final OrdinalDimension<Integer, Object, Object> day = subset.getOrdinalDimension("Day");
        day.filterRange(new Date(1000), new Date(3000));
        Assert.assertEquals(Arrays.asList(1, 2, 3), rows(subset));
        day.filterRange(new Date(3000), new Date(1000));
        Assert.assertEquals(Arrays.asList(0, 4), rows(subset));
        // Equal bounds keep only the row at that instant, row 2.
        day.filterRange(new Date(2000), new Date(2000));
        Assert.assertEquals(Arrays.asList(2), rows(subset));
    }

    @Test
    public void histograms() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        subset.getCategoricalDimension("Country").filterExact("IT");
        // With these arguments, bin 0 covers quantities 1 and 2 and bin 1 covers 3 to 5 with its
        // end included. Density counts all rows, 2 and 3. Active density counts only the IT rows:
        // quantity 2 in bin 0 and quantity 5 in bin 1.
        final DistributionDimension<Integer, Object, Integer> fixed = subset.getDistributionDimension("Quantity", new FixedDistributionStrategy<Integer, Object, Object>(2, 1, 5));
        Assert.assertEquals(3.0, fixed.getBinStartValue(1), 0.0);
        Assert.assertEquals(5.0, fixed.getBinEndValue(1), 0.0);
        Assert.assertEquals(2.0, fixed.getDensity(0), 0.0);
        Assert.assertEquals(1.0, fixed.getActiveDensity(0), 0.0);
        Assert.assertEquals(3.0, fixed.getDensity(1), 0.0);
        Assert.assertEquals(1.0, fixed.getActiveDensity(1), 0.0);

        final AutoSigmaDistributionStrategy<Integer, Object, Object> autoSigma = new AutoSigmaDistributionStrategy<Integer, Object, Object>(4, 1, 3, 1, 5);
        // valueToBin returns an Integer bin number: 3 falls in bin 2 and 2.5 in bin 1.
        Assert.assertEquals(Integer.valueOf(2), autoSigma.valueToBin(3));
        Assert.assertEquals(Integer.valueOf(1), autoSigma.valueToBin(2.5));
        final AutoSigmaDistributionStrategy<Integer, Object, Object> offGrid = new AutoSigmaDistributionStrategy<Integer, Object, Object>(4, 0.5, 3, 1, 5);
        // Even with 0.5 as the second argument, the bin found for 3 starts exactly at 3.
        Assert.assertEquals(3.0, offGrid.getBinStartValue(offGrid.valueToBin(3)), 0.0);
        final FixedSigmaDistributionStrategy<Integer, Object, Object> fixedSigma = new FixedSigmaDistributionStrategy<Integer, Object, Object>(2, 0, 3, 1, 6);
        Assert.assertEquals(Integer.valueOf(3), fixedSigma.valueToBin(4.5));
        Assert.assertEquals(1.0, fixedSigma.getBinStartValue(0), 0.0);
        // Values out of range give negative bin numbers: 9 gives -2 and -2 gives -1, while 4.5 and
        // 5 share bin 3.
        Assert.assertEquals(Integer.valueOf(-2), fixedSigma.valueToBin(9));
        Assert.assertEquals(Integer.valueOf(-1), fixedSigma.valueToBin(-2));
        Assert.assertEquals(Integer.valueOf(3), fixedSigma.valueToBin(5));
        final GenedataDistributionStrategy<Integer, Object, Object> genedata = new GenedataDistributionStrategy<Integer, Object, Object>(new Number[]{1, 2, 3, 4, 5});
        Assert.assertTrue(genedata.getNumberOfBins() > 0);
        Assert.assertTrue(genedata.getMinValue() <= 1 && genedata.getMaxValue() >= 5);
        final DistributionDimension<Integer, Object, Integer> histogram = subset.getDistributionDimension("Quantity", genedata);
        double total = 0;
        // Density ignores the active IT filter, so summing it over every bin gives all 5 rows.
        for (Integer bin : histogram.getBins()) {
            total += histogram.getDensity(bin);
        }
        Assert.assertEquals(5.0, total, 0.0);
    }

    @Test
    public void textAndItems() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        final DefaultTextDimension<Integer, Object, Object> text = subset.createTextDimension("Tags");
        // Matching ignores case: row 1, white-wine, has only a lowercase wi, and EE matches
        // red;beer and Beer.
        text.filterStartWith("Wi");
        Assert.assertEquals(Arrays.asList(0, 1), rows(subset));
        final SubsetDataFrame<Integer, Object, Object> other = new SubsetDataFrame<>(shop());
        other.createTextDimension("Tags").filterContains("EE");
        Assert.assertEquals(Arrays.asList(2, 3), rows(other));
        // The output filter is fed by the same filter object that the items dimension holds.
        Assert.assertSame(((SimpleIndexFilter<Integer>) subset.getOutputFilter()).getInputFilter(), subset.getItemsDimension().getFilter());
    }

    @Test
    public void multiBinFilters() {
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(shop());
        final MultiBinningDimension<Integer, String> letters = subset.getBinningDimension(new MultiBinningDimension.MultiBinningStrategy<Integer, String>() {
            public boolean isBinnable(Integer row) {
                return true;
            }

            public String[] rowToBins(Integer row) {
                return ((String) subset.getUnfilteredDataFrame().getValueAt(row, "Country")).split("");
            }
        }, "Country");
        final AbstractMultiBinningDimension<Integer, Object, Object, String> dimension = (AbstractMultiBinningDimension<Integer, Object, Object, String>) letters;
        // or keeps rows in either bin, which are the CH and FR rows; and needs both bins, which
        // only the IT rows hold.
        dimension.getFilterSelection().setSelected(letters.createSortedArrayFilter("C").or(letters.createSortedArrayFilter("F")));
        Assert.assertEquals(Arrays.asList(0, 2, 3), rows(subset));
        dimension.getFilterSelection().setSelected(letters.createSortedArrayFilter("I").and(letters.createSortedArrayFilter("T")));
        Assert.assertEquals(Arrays.asList(1, 4), rows(subset));

        // The helpers work on sorted int arrays: the union gives 1, 2, 3, 5 without repeating 3,
        // and the intersection gives 3. The result 0, 2 is what 0 to 3 leaves after removing 1 and
        // 3.
        Assert.assertArrayEquals(new int[]{1, 2, 3, 5}, SortedArraySetOperations.unionSortedArrays(new int[]{1, 3}, new int[]{2, 3, 5}));
        Assert.assertArrayEquals(new int[]{3}, SortedArraySetOperations.intersectSortedArrays(new int[]{1, 3}, new int[]{2, 3, 5}));
        Assert.assertArrayEquals(new int[]{0, 2}, SortedArraySetOperations.diffSortedTIntArrays(4, new int[]{1, 3}));
        Assert.assertArrayEquals(new int[]{1}, SortedArraySetOperations.diffSortedTIntList(new int[]{1, 3}, new int[]{3, 5}));
    }

    @Test
    public void groupsEventsAndSelections() {
        final NullSelection<Integer> selection = new NullSelection<Integer>();
        final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<Integer, Object, Object>(shop(), new SimpleIndexFilter<Integer>(), selection);
        final CategoricalDimension<Integer, Object, Object> country = subset.getCategoricalDimension("Country");
        final CategoricalDimension<Integer, Object, Object> quantity = subset.getCategoricalDimension("Quantity");
        final List<DimensionEvent<Integer>> events = new ArrayList<DimensionEvent<Integer>>();
        country.addDimensionListener(new DimensionListener<Integer>() {
            public void dimensionChanged(DimensionEvent<Integer> event) {
                events.add(event);
            }

            public void selectedCountChanged() {
            }
        });
        quantity.filterExact(1, 2, 3);

        // With quantities 1 to 3 active, CH sums 1 + 3 = 4, and FR gives 0 because its row has
        // quantity 4. The active sum is 1 + 2 + 3 = 6 and the total is 15. Max 7 is IT's
        // unfiltered 2 + 5.
        final Group<Integer, Object> sums = country.getGroup(new SumReducer<Integer, Object>((com.daltevex.molap.series.Series) subset.getUnfilteredDataFrame().getColumn("Quantity")));
        Assert.assertEquals(4.0, sums.getValue("CH"), 0.0);
        Assert.assertEquals(0.0, sums.getValue("FR"), 0.0);
        Assert.assertEquals(6.0, sums.getActiveSumValue(), 0.0);
        Assert.assertEquals(15.0, sums.getSumValue(), 0.0);
        Assert.assertEquals(7.0, sums.getMaxValue(), 0.0);

        final Group<Integer, Object> counts = country.getGroup(new DefaultReducer<Integer, Object>());
        // The group made before this change follows the new filter: only row 2 passes, so CH
        // counts 1 and IT counts 0.
        quantity.filterExact(3);
        Assert.assertEquals(1.0, counts.getValue("CH"), 0.0);
        Assert.assertEquals(0.0, counts.getValue("IT"), 0.0);
        Assert.assertFalse(events.isEmpty());
        final List<Integer> filtered = new ArrayList<Integer>();
        // The last event lists rows 0 and 1, the two rows that passed quantities 1 to 3 but fail
        // quantity 3.
        for (Integer row : events.get(events.size() - 1).getFiltered()) {
            filtered.add(row);
        }
        Assert.assertEquals(Arrays.asList(0, 1), filtered);

        selection.setSelectedElements(0, 2, 4);
        // Selection density counts both selected CH rows, 0 and 2, even though row 0 is filtered
        // out.
        Assert.assertEquals(2.0, country.getSelectionDensity("CH"), 0.0);
    }
}
