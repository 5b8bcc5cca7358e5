/*
 * Exercises the data frame views built over one small four-row sales frame: copying and converting
 * frames, re-keying, sorting and filtering rows, renaming and dropping columns, appending and
 * joining frames, and paged, windowed and column-ordered views. Each test calls sales() for a
 * fresh frame, so no state passes between tests. The two nested classes are minimal filter and
 * column-order implementations; views built over them see later changes only through the listeners
 * they register. The rows and columns helpers turn iteration order into lists so assertions
 * compare both keys and order.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.convert.AutoConverter;
import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.importer.SimpleDataFrame;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.PairKey;
import com.daltevex.molap.series.SeriesFactory;
import com.daltevex.order.Order;
import com.daltevex.order.OrderEvent;
import com.daltevex.order.OrderListener;

import org.junit.Assert;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FrameJobsTest {

    /**
     * Rows 0 to 3 hold CH/2011/1.0, IT/2011/2.0, CH/2012/3.0 and FR/2012/4.0; CH repeats and each
     * year spans two rows, which the duplicate-removal and re-keying assertions rely on.
     */
    static DataFrame<Integer, Object, Object> sales() {
        return new IndexedDataFrame<Integer, Object>(
                SeriesFactory.create("Country", new Object[]{"CH", "IT", "CH", "FR"}),
                SeriesFactory.create("Year", new Object[]{2011, 2011, 2012, 2012}),
                SeriesFactory.create("Quantity", new Object[]{1.0, 2.0, 3.0, 4.0}));
    }

    /**
     * The factory a caller makes; loading from a URL is the caller's part.
     */
    static final AbstractDataFrameFactory FACTORY = new AbstractDataFrameFactory() {
        @Override
        public void fromJson(String url, Callback callback) {
            // A test that reaches the URL loader fails at once, with the URL as the exception
            // message; the tests here call the factory's series, frame and string methods instead.
            throw new UnsupportedOperationException(url);
        }
    };

    /**
     * Copies row keys in iteration order, so comparing with a list checks the keys and their order
     * together.
     */
    static <K> List<K> rows(DataFrame<K, ?, ?> frame) {
        final List<K> rows = new ArrayList<K>();
        for (K row : frame.rows()) {
            rows.add(row);
        }
        return rows;
    }

    static <C> List<C> columns(DataFrame<?, C, ?> frame) {
        final List<C> columns = new ArrayList<C>();
        for (C column : frame.columns()) {
            columns.add(column);
        }
        return columns;
    }

    /**
     * A filter over a set of filtered elements, as a caller hands it in.
     */
    static final class SetFilter<T> implements MutableFilter<T> {
        /**
         * Elements isFiltered reports as filtered out; when it is empty, isActive returns false,
         * as after clearFilter.
         */
        final Set<T> filtered = new HashSet<T>();
        final List<FilterListener<T>> listeners = new ArrayList<FilterListener<T>>();

        /**
         * Replaces the whole set rather than adding to it, then sends each registered listener a
         * new event, which is how a view built before this call learns of the change.
         */
        void setFiltered(T... elements) {
            filtered.clear();
            filtered.addAll(Arrays.asList(elements));
            for (FilterListener<T> listener : listeners) {
                listener.filterChanged(new FilterEvent<T>());
            }
        }

        public boolean isFiltered(T element) {
            return filtered.contains(element);
        }

        public boolean isEnabled() {
            return true;
        }

        public boolean isActive() {
            return !filtered.isEmpty();
        }

        public void addFilterListener(FilterListener<T> listener) {
            listeners.add(listener);
        }

        public void clearFilter() {
            setFiltered();
        }
    }

    @Test
    public void framesFromSeriesAndCopies() {
        final DataFrame<Integer, Object, Object> sales = sales();
        Assert.assertEquals(4, sales.getRowCount());
        Assert.assertEquals("IT", sales.getValueAt(1, "Country"));
        final DataFrame<Integer, Object, Object> fromSeries = FACTORY.fromColumnSeries(SeriesFactory.create("A", new Object[]{"x"}));
        Assert.assertEquals("x", fromSeries.getValueAt(0, "A"));

        // Copying a Double[] series is expected to keep Double as the column class and Quantity as
        // the column's name, not only the values.
        final DataFrame<Integer, Object, Object> copy = FACTORY.fromDataFrame(new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Quantity", new Double[]{1.0, 2.0})));
        Assert.assertEquals(2.0, copy.getValueAt(1, "Quantity"));
        Assert.assertEquals(Double.class, copy.getColumnClass("Quantity"));
        Assert.assertEquals("Quantity", copy.getColumn("Quantity").getName());

        // AutoConverter is expected to turn the texts "1" and "22" into an Integer column, so row
        // 1 reads back as the number 22.
        final SimpleDataFrame converted = new SimpleDataFrame(new IndexedDataFrame<Integer, Object>(SeriesFactory.create("N", new Object[]{"1", "22"})), new AutoConverter());
        Assert.assertEquals(Integer.class, converted.getColumnClass("N"));
        Assert.assertEquals(22, converted.getValueAt(1, "N"));
    }

    @Test
    public void reKeyAndReshapeViews() {
        final DataFrame<Integer, Object, Object> sales = sales();
        // removeDuplicates keeps the first row per country, rows 0, 1 and 3; Country then becomes
        // the row key, so CH maps to row 0 with Year 2011 and FR to row 3 with Quantity 4.0.
        final DataFrame<Object, Object, Object> byCountry = sales.removeDuplicates("Country").reindexRowsUsingColumn("Country");
        Assert.assertEquals(Arrays.<Object>asList("CH", "IT", "FR"), rows(byCountry));
        Assert.assertEquals(2011, byCountry.getValueAt("CH", "Year"));
        Assert.assertEquals(4.0, byCountry.getValueAt("FR", "Quantity"));

        // Keeping the first row per year leaves rows 0 and 2; with the flag false, Year is
        // expected to leave the columns, and key 2011 maps to row 0 with Quantity 1.0.
        final DataFrame<Object, Object, Object> withoutKey = sales.removeDuplicates("Year").reindexRowsUsingColumnDefault(false, "Year");
        Assert.assertEquals(Arrays.<Object>asList("Country", "Quantity"), columns(withoutKey));
        Assert.assertEquals(1.0, withoutKey.getValueAt(2011, "Quantity"));

        // MultiKey("CH", 2012) matches only row 2, so Quantity is 3.0.
        final DataFrame<MultiKey, Object, Object> byTwo = sales.reindexRowsUsingColumns("Country", "Year");
        Assert.assertEquals(3.0, byTwo.getValueAt(new MultiKey("CH", 2012), "Quantity"));
        Assert.assertEquals(Arrays.<Object>asList("Country", "Quantity"), columns(sales.reindexRowsDefault(false, "Year")));

        // reindexRows renumbers the ascending order by position, so key 1 is the second smallest
        // quantity, 2.0.
        Assert.assertEquals(2.0, sales.orderRows(new SingleSortKey<Object>("Quantity", SortOrder.ASCENDING)).reindexRows().getValueAt(1, "Quantity"));
        // Without reindexing the sorted view keeps the original keys, so quantities 4.0 down to
        // 1.0 list as keys 3, 2, 1, 0.
        Assert.assertEquals(Arrays.<Object>asList(3, 2, 1, 0), rows(sales.orderRows(new SingleSortKey<Object>("Quantity", SortOrder.DESCENDING))));
        Assert.assertEquals(Arrays.<Object>asList("Quantity", "Country"), columns(sales.remapColumns("Quantity", "Country")));
        Assert.assertEquals(Arrays.<Object>asList("Country", "Quantity"), columns(sales.removeColumns("Year")));
        // reindexColumns renames by position, so A is the former Country column and row 3 reads
        // FR.
        Assert.assertEquals("FR", sales.reindexColumns("A", "B", "C").getValueAt(3, "A"));

        final SetFilter<Integer> filter = new SetFilter<Integer>();
        // The view is made before the filter changes, so the assertion checks that it follows the
        // change event: rows 1 and 3 go, rows 0 and 2 stay.
        final DataFrame<Integer, Object, Object> kept = sales.filter(filter);
        filter.setFiltered(1, 3);
        Assert.assertEquals(Arrays.asList(0, 2), rows(kept));
    }

    @Test
    public void combineFrames() {
        final DataFrame<Integer, Object, Object> sales = sales();
        final DataFrame<Integer, Object, Object> more = new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Quantity", new Object[]{7.0, 8.0, 9.0, 10.0, 11.0}));
        // Keys 0 to 3 are in both frames and keep the values of sales; key 4 comes only from more,
        // giving five rows with 1.0 at key 0 and 11.0 at key 4.
        final DataFrame<Integer, Object, Object> appended = sales.append(more);
        Assert.assertEquals(5, appended.getRowCount());
        Assert.assertEquals(1.0, appended.getValueAt(0, "Quantity"));
        Assert.assertEquals(11.0, appended.getValueAt(4, "Quantity"));

        // appendAndReindex keeps all 4 + 5 = 9 rows under new consecutive keys, so key 4 is the
        // first row of more, 7.0.
        final DataFrame<Integer, Object, Object> stacked = sales.appendAndReindex(more);
        Assert.assertEquals(9, stacked.getRowCount());
        Assert.assertEquals(7.0, stacked.getValueAt(4, "Quantity"));

        final DataFrame<Integer, Object, Object> union = new CombinedDataFrame<Integer, Object, Object>(sales, more, new CombinedDataFrame.UnionCombinedRecipe<Integer, Object>());
        Assert.assertEquals(5, union.getRowCount());
        // The left semi join keeps the left frame's four keys and takes Quantity from more, so key
        // 2 reads more's third value, 9.0.
        final DataFrame<Integer, Object, Object> semi = new CombinedDataFrame<Integer, Object, Object>(sales.removeColumns("Quantity"), more, new CombinedDataFrame.LeftSemiJoinCombinedRecipe<Integer, Object>());
        Assert.assertEquals(4, semi.getRowCount());
        Assert.assertEquals(9.0, semi.getValueAt(2, "Quantity"));

        final DataFrame<Integer, Object, Object> names = new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Country", new Object[]{"CH", "IT"}), SeriesFactory.create("Name", new Object[]{"Switzerland", "Italy"}));
        // Joining on Country, the pair key (2, 0) links sales row 2, CH, with names row 0, CH, so
        // Name reads Switzerland.
        final JoinDataFrame<Integer, Integer, Object, Object> joined = new JoinDataFrame<Integer, Integer, Object, Object>(sales, names, new JoinDataFrame.LeftJoinRecipe<Integer, Integer, Object>("Country"));
        Assert.assertEquals("Switzerland", joined.getValueAt(new PairKey<Integer, Integer>(2, 0), "Name"));
    }

    @Test
    public void windowAndOrderViews() {
        final DataFrame<Integer, Object, Object> sales = sales();
        Assert.assertEquals(Arrays.asList(2, 3), rows(new TailDataFrame<Integer, Object, Object>(sales, 2)));
        // Three rows per page gives two pages for four rows, the second holding only key 3.
        final MultipageDataFrame<Integer, Object, Object> pages = new MultipageDataFrame<Integer, Object, Object>(sales, 3);
        Assert.assertEquals(2, pages.getPageCount());
        Assert.assertEquals(Arrays.asList(0, 1, 2), rows(pages));
        Assert.assertEquals(Arrays.asList(3), rows(pages.nextPage()));
        // Anchored on row 2 with the counts 2, 0, 0 and nothing excluded, the expected rows are
        // the anchor and the two rows before it.
        final ClosestDataFrame<Integer, Object, Object> closest = new ClosestDataFrame<Integer, Object, Object>(sales, Arrays.asList(2), 2, 0, 0, new ClosestDataFrame.Excluder<Integer>() {
            @Override
            public boolean exclude(Integer row) {
                return false;
            }
        });
        Assert.assertEquals(Arrays.asList(0, 1, 2), rows(closest));
        // With anchors 1 and 2 and the counts 1, 1, 0, the expected rows reach one before the
        // first anchor and one after the last, rows 0 to 3.
        final ClosestDataFrame<Integer, Object, Object> aroundTwo = new ClosestDataFrame<Integer, Object, Object>(sales, Arrays.asList(1, 2), 1, 1, 0, new ClosestDataFrame.Excluder<Integer>() {
            @Override
            public boolean exclude(Integer row) {
                return false;
            }
        });
        Assert.assertEquals(Arrays.asList(0, 1, 2, 3), rows(aroundTwo));

        final VisibleColumns order = new VisibleColumns("Quantity", "Country");
        final ColumnOrderDataFrame<Integer, Object, Object> ordered = new ColumnOrderDataFrame<Integer, Object, Object>(sales, order);
        Assert.assertEquals(Arrays.<Object>asList("Quantity", "Country"), columns(ordered));
        // The order holds its listener only weakly, so collecting first checks that the view's
        // listener stays reachable and the Year-only order still reaches the view.
        System.gc();
        order.show("Year");
        Assert.assertEquals(Arrays.<Object>asList("Year"), columns(ordered));
    }

    /**
     * The order of the visible columns, as a caller hands it in; it holds its listener weakly.
     */
    static final class VisibleColumns implements Order<Object> {
        private List<Object> columns;
        /**
         * show reads this field directly, so addWeakOrderListener must run before the first show;
         * once the listener is collected, changes are kept but not announced.
         */
        private WeakReference<OrderListener<Object>> listener;

        VisibleColumns(Object... columns) {
            this.columns = Arrays.asList(columns);
        }

        void show(Object... columns) {
            this.columns = Arrays.asList(columns);
            if (listener.get() != null) {
                listener.get().orderVisibility(new OrderEvent<Object>());
            }
        }

        public Iterator<Object> iterator() {
            return columns.iterator();
        }

        public void addWeakOrderListener(OrderListener<Object> listener) {
            this.listener = new WeakReference<OrderListener<Object>>(listener);
        }
    }
}
