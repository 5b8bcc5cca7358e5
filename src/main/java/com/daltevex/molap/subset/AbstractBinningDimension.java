package com.daltevex.molap.subset;

import com.daltevex.common.collection.Iterables;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.NullSelection;
import com.daltevex.common.selection.SelectionEvent;
import com.daltevex.common.selection.SelectionListener;
import com.daltevex.filter.Filter;
import com.daltevex.molap.util.CollectionFactory;
import com.daltevex.molap.util.ObjectIntMap;
import com.daltevex.utils.RandomAccessIterable;
import com.daltevex.utils.RandomAccessIterables;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A unidimensional binning dimension which stores binning in a map from bin to row indices.
 *
 * Provides computation and caching of density, selection, and indexing.
 *
 * <p>The index is built lazily using {@link #materializeIndex()} and holds one array of row indices
 * per bin.</p>
 *
 * @param <Row> the type of the rows
 * @param <Column> the type of the columns
 * @param <Value> the type of the cell values
 * @param <Bin> the type of the bins
 */
public abstract class AbstractBinningDimension<Row, Column, Value, Bin> extends AbstractDimension<Row> implements BinningDimension<Row, Bin> {

    /**
     * Combines two row-index arrays. Both inputs are expected to be sorted ascending, as the
     * SortedArraySetOperations helpers require.
     */
    protected enum Operation {

        /**
         * Rows present in both arrays.
         */
        And {
            @Override
            int[] apply(int[] a, int[] b) {
                return SortedArraySetOperations.intersectSortedArrays(a, b);
            }
        },

        /**
         * Rows present in either array.
         */
        Or {
            @Override
            int[] apply(int[] a, int[] b) {
                return SortedArraySetOperations.unionSortedArrays(a, b);
            }
        };

        abstract int[] apply(int[] a, int[] b);
    }

    /**
     * Decides how the selected bins of the exact filter combine. Inverse filtering ignores it and
     * always intersects complements.
     */
    private Operation operation;

    /**
     * The data frame which owns this dimension.
     */
    protected SubsetDataFrame<Row, Column, Value> dataFrame;

    /**
     * Cached maximum and sum of the active densities; negative while not computed.
     */
    private double maxActiveDensity = -1;
    private double sumActiveDensity = -1;

    /**
     * For each bin, the row indices of the unfiltered frame that fall in it; null until
     * materialized.
     */
    protected Map<Bin, int[]> index;
    protected int maxValueCount, sumValueCount;
    protected ObjectIntMap<Bin> filterCounts;  // filtered-out row counts per bin
    protected ObjectIntMap<Bin> selectedCounts;  // selected row counts per bin

    /**
     * The cached set of active bins, i.e. having more than zero densities when combined with filtering in other facets.
     */
    private RandomAccessIterable<Bin> activeBins;

    /**
     * Whether the active indices must be recomputed after the index was marked dirty.
     */
    private boolean activeIndicesStale = false;

    /**
     * All the distinct bins.
     */
    protected RandomAccessIterable<Bin> bins;

    /**
     * Row indices passing this dimension's filter, or null when the filter is inactive.
     */
    protected int[] activeIndices;

    protected int[] otherActiveIndices;

    protected Map<Reducer, Group> groups;

    // The bins currently filtered on.
    private MutableSelection<Bin> filterExactSelection = new NullSelection<Bin>();

    /**
     * Whether the exact filter is inverted.
     */
    protected boolean inverseFilter = false;

    private final FilteringCallback<Row> filteringCallback;

    /**
     * The row selection associated with this dimension.
     */
    protected final MutableSelection<Row> selection;

    protected boolean updateFilterImmediately = false;

    public AbstractBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame, FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection, Operation operation) {
        this.dataFrame = dataFrame;
        this.filteringCallback = filteringCallback;
        this.selection = selection;
        this.operation = operation;

        RandomAccessIterable<Bin> bins = getBins();

        // Falls back to an initial capacity of 10 when no bins are known yet.
        final int nx = bins != null ? bins.size() : 10;

        filterCounts = CollectionFactory.getInstance().createObjectIntMap(nx, 0.5f, 0);
        selectedCounts = CollectionFactory.getInstance().createObjectIntMap(nx, 0.5f, 0);

        // Any change to the exact filter selection, including clearing it, triggers a filter
        // update.
        filterExactSelection.addSelectionListener(new SelectionListener<Bin>() {
            public void selectionChanged(SelectionEvent<Bin> selectionEvent) {
                scheduleUpdateFilter();
            }
        });
    }

    @Override
    public boolean isReducable() {
        return true;
    }

    /**
     * Computes the index of bins that are not empty after filtering.
     */
    protected void updateActive() {
        // When any bin has filtered-out rows, only bins with at least one row left are active. For
        // example, bins of sizes 5 and 3 with filtered counts 5 and 1 give active densities 0 and
        // 2, so max is 2, sum is 2 and only the second bin is active. Otherwise all bins and their
        // full densities are used.
        double max = 0;
        double sum = 0;
        RandomAccessIterable<Bin> active;

        if ((filterCounts != null) && (filterCounts.size() > 0)) {
            List<Bin> l = new ArrayList<Bin>();
            active = RandomAccessIterables.forList(l);
            for (Bin o : getBins()) {
                double density = getActiveDensity(o);
                max = Math.max(density, max);
                sum += density;
                if (density > 0) {
                    l.add(o);
                }
            }
        } else {
            max = getMaxDensity();
            sum = getSumDensity();
            active = getBins();
        }

        activeBins = active;
        maxActiveDensity = max;
        sumActiveDensity = sum;
    }

    @Override
    public RandomAccessIterable<Bin> getActiveBins() {
        // Falls back to all bins until updateActive has run.
        if (activeBins != null) {
            return activeBins;
        }
        return getBins();
    }

    @Override
    public RandomAccessIterable<Bin> getBins() {
        if (bins != null) {
            return bins;
        }
        materializeIndex();
        // materializeIndex must set bins. With assertions off, a failure shows up as a null
        // return.
        assert bins != null : "Not indexed";
        return bins;
    }

    protected Map<Bin, int[]> getIndex() {
        if (index != null) {
            return index;
        }
        materializeIndex();
        return index;
    }

    /**
     * Rows are looked up in the index at iteration time, and rows rejected by the output filter
     * are skipped. The result therefore follows later index and filter changes.
     */
    public Iterable<Row> getRows(final Bin obj) {
        return com.daltevex.common.collection.Iterables.conditional(
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    public int[] get() {
                        return getIndex().get(obj);
                    }
                }),

                new Iterables.Condition<Row>() {
                    public boolean apply(Row row) {
                        return !getFilter().isFiltered(row);
                    }
                });
    }

    /**
     * Returns the selection.
     *
     * @return the selection instance which can be used to create a selection
     */
    @Override
    public MutableSelection<Row> getSelection() {
        return selection;
    }

    public Filter<Row> getFilter() {
        return dataFrame.getOutputFilter();
    }

    public MutableSelection<Bin> getFilterExact() {
        return filterExactSelection;
    }

    @Override
    public void filterExact(Bin... obj) {
        getFilterExact().setSelectedElements(obj);
    }

    @Override
    public void filterExactIterable(Iterable<Bin> objs) {
        getFilterExact().setSelectedIterable(objs);
    }

    public boolean getInverseFilter() {
        return inverseFilter;
    }

    @Override
    public void setInverseFilter(boolean b) {
        if (inverseFilter != b) {
            inverseFilter = b;
            scheduleUpdateFilter();
        }
    }

    @Override
    public void filterAll() {
        getFilterExact().clearSelection();
    }

    @Override
    protected synchronized void scheduleUpdateFilter() {
        // Runs at once when no timer is set or immediate updates are requested. Otherwise the
        // timer merges rapid changes into one later update.
        if (updateFilterImmediately || updateTimer == null) {
            updateFilter();
        } else {
            updateTimer.restart();
        }
    }

    @Override
    protected synchronized void updateFilter() {
        // The old and new active arrays are captured before notifying, so listeners can derive
        // which rows changed. The difference is computed only when the event's iterables are read.
        // Null on either side stands for an inactive filter.
        final int[] addedOuterActive = activeIndices;
        activeIndices = updateActiveIndices();
        final int[] addedInnerActive = activeIndices;

        filteringCallback.filteringChanged(
                new FilteringEvent<Row>(this,
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                            public int[] get() {
                                return dataFrame.computeFiltered(addedOuterActive, addedInnerActive);
                            }
                        }),
                        new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                            public int[] get() {
                                return dataFrame.computeUnfiltered(addedOuterActive, addedInnerActive);
                            }
                        })
                ));
    }

    /**
     * Returns the density of the bin associated with a key.
     */
    public double getDensity(Bin obj) {
        // Raw row count of the bin, ignoring filters; the bin must exist in the index.
        assert getIndex().containsKey(obj) : obj + " not found for " + getName();
        return getIndex().get(obj).length;
    }

    public double getActiveDensity(Bin obj) {

        double before = getDensity(obj);
        // Rows of the bin that filtering left in place; e.g. a bin of 8 rows with 3 filtered gives
        // 5.
        double activeMass = before - getFilterDensity(obj);

        assert activeMass >= 0;
        assert activeMass <= getDensity(obj);

        return activeMass;
    }

    public double getFilterDensity(Bin obj) {
        return filterCounts.get(obj);
    }

    public double getSelectionDensity(Bin obj) {
        return selectedCounts.get(obj);
    }

    public double getMaxDensity() {
        getIndex();
        return maxValueCount;
    }

    public double getMaxActiveDensity() {
        getIndex();
        // A negative value means updateActive has not run, so the unfiltered maximum is used.
        if (maxActiveDensity >= 0) {
            return maxActiveDensity;
        }
        return getMaxDensity();
    }

    public double getSumDensity() {
        getIndex();
        return sumValueCount;
    }

    public double getSumActiveDensity() {
        getIndex();
        if (sumActiveDensity >= 0) {
            return sumActiveDensity;
        }
        return getSumDensity();
    }

    /**
     * Clears indexing.
     */
    @Override
    public void markDirty() {
        // Forces the index and bins to be rebuilt on next access. The active indices are
        // recomputed lazily by getActiveIndices.
        index = null;
        bins = null;
        activeBins = null;
        maxActiveDensity = 0;
        maxValueCount = 0;
        sumActiveDensity = 0;
        sumValueCount = 0;
        activeIndicesStale = true;
    }

    /**
     * Returns the active row indices, recomputing them if the dimension was marked dirty.
     */
    public int[] getActiveIndices() {
        // After markDirty the cached array refers to the old index, so it is rebuilt once here.
        if (activeIndicesStale) {
            activeIndices = updateActiveIndices();
            activeIndicesStale = false;
        }
        return activeIndices;
    }

    /**
     * Computes the row indices matching the exact filter, or null when no filter applies.
     */
    public int[] updateActiveIndices() {
        if (!inverseFilter) { // Normal selection case, not reversed
            if (getFilterExact().isActive()) {
                Map<Bin, int[]> index = getIndex();
                assert index != null : "Dimension \"" + this + "\" is not indexed";
                int[] result = null;
                // With Or the result is the rows in any selected bin; with And, the rows in all of
                // them.
                for (Bin obj : getFilterExact()) {
                    int[] indices = index.get(obj);
                    if (indices == null) {
                        // A bin missing from the index matches no rows
                        indices = new int[0];
                    }
                    if (result == null) {
                        // With a single selected bin this is the index's own array, not a copy, so
                        // callers must not modify the result.
                        result = indices;
                    } else {
                        result = operation.apply(result, indices);
                    }
                }
                return result;

            } else {
                // null means inactive filtering
                return null;
            }

        } else { // inverseFilter calculates the complements of each set
            if (getFilterExact().isActive()) {

                Map<Bin, int[]> index = getIndex();
                assert index != null : "Dimension \"" + this + "\" is not indexed";

                int[] result = null;
                // Combine the complements of the filtered bins
                for (Bin obj : getFilterExact()) {
                    int[] indices = index.get(obj);
                    if (indices == null) {
                        // A bin missing from the index matches no rows
                        indices = new int[0];
                    }

                    // Rows 0..rowCount-1 that are not in the bin; e.g. with 5 rows and bin {1,3},
                    // the complement is {0,2,4}.
                    int[] complement = SortedArraySetOperations.diffSortedTIntArrays(dataFrame.getUnfilteredDataFrame().getRowCount(), indices);

                    if (result == null) {
                        result = complement;
                    } else {
                        // Intersecting complements leaves the rows in none of the selected bins.
                        result = Operation.And.apply(result, complement);
                    }
                }
                return result;
            } else {
                // Empty indices = all filtered out, in this "filtered out" scenario
                return new int[0];
            }

        }
    }

    /**
     * Returns the row indices matching the exact filter, using arrays instead of sets.
     *
     * @return the active indices as an int array, or null when the filter is inactive
     */
    public int[] getActiveIndicesUsingArrays() {
        // Same result as the normal branch of updateActiveIndices, but inverseFilter is ignored.
        if (getFilterExact().isActive()) {

            Map<Bin, int[]> index = getIndex();
            assert index != null : "Dimension \"" + this + "\" is not indexed";

            int[] result = null;

            for (Bin obj : getFilterExact()) {
                int[] indices = index.get(obj);
                if (indices == null) {
                    // A bin missing from the index matches no rows
                    indices = new int[0];
                }
                if (result == null) {
                    result = indices;
                } else {
                    result = operation.apply(result, indices);
                }
            }

            return result;

        } else {
            // null means inactive filtering
            return null;
        }
    }

    /**
     * Returns the row indices matching the exact filter, using a hash set instead of arrays.
     *
     * @return the active indices as a hash set, or null when the filter is inactive
     */
    public TIntSet getActiveIndicesUsingHashSet() {
        // Always the union of the selected bins, regardless of operation. Bins missing from the
        // index add nothing. An active filter whose bins match no rows gives an empty set, not
        // null.
        if (getFilterExact().isActive()) {
            Map<Bin, int[]> index = getIndex();
            assert index != null : "Dimension \"" + this + "\" is not indexed";

            TIntSet result = new TIntHashSet();

            for (Bin obj : getFilterExact()) {
                int[] indices = index.get(obj);
                if (indices != null) {
                    result.addAll(indices);
                }
            }

            return result;
        } else {
            // Return null to denote inactive mode
            return null;
        }
    }
}
