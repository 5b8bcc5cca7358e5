package com.daltevex.molap.subset;

import com.daltevex.filter.Filter;
import com.daltevex.molap.util.CollectionFactory;
import com.daltevex.molap.util.ObjectIntMap;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.implementation.NullSelection;
import com.daltevex.utils.Iterables;
import com.daltevex.utils.RandomAccessIterable;
import com.daltevex.utils.RandomAccessIterables;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Map;

/**
 * Provides computation and caching of density, selection, and indexing.
 *
 * <p>The index is built lazily using {@link #materializeIndex()} and holds one array of row indices
 * per bin.</p>
 */
public abstract class AbstractBinningDimension<Row, Column, Value, Bin> extends AbstractDimension<Row> implements
        BinningDimension<Row, Bin> {

    protected enum Operation {
        And {
            int[] combine(int[] a, int[] b) {
                return SortedArraySetOperations.intersectSortedArrays(a, b);
            }
        },

        Or {
            int[] combine(int[] a, int[] b) {
                return SortedArraySetOperations.unionSortedArrays(a, b);
            }
        };

        abstract int[] combine(int[] a, int[] b);
    }

    /**
     * Cached maximum and sum of the active densities; negative while not computed.
     */
    private double cachedMaxActiveDensity = -1;
    private double cachedSumActiveDensity = -1;

    protected final MutableSelection<Row> selection;

    private MutableSelection<Bin> filterExactSelection = new NullSelection<Bin>();

    protected boolean inverseFilter = false;

    protected SubsetDataFrame<Row, Column, Value> dataFrame;
    private final FilteringCallback<Row> filteringCallback;

    private Operation operation;

    protected Map<Bin, int[]> index;
    protected int maxValueCount;
    protected int sumValueCount;

    protected ObjectIntMap<Bin> filterCounts;
    protected ObjectIntMap<Bin> selectedCounts;

    protected RandomAccessIterable<Bin> bins;

    protected boolean updateFilterImmediately = false;

    protected int[] otherActiveIndices;

    protected int[] activeIndices;

    private RandomAccessIterable<Bin> activeBins;

    private boolean activeIndicesStale = false;

    protected Map<Reducer, Group> groups;

    public AbstractBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                    FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection, Operation operation) {
        this.dataFrame = dataFrame;
        this.filteringCallback = filteringCallback;
        this.selection = selection;
        this.operation = operation;

        final RandomAccessIterable<Bin> itr = getBins();
        filterCounts = CollectionFactory.getInstance().createObjectIntMap(itr != null ? itr.size() : 10, 0.5F, 0);
        selectedCounts = CollectionFactory.getInstance().createObjectIntMap(itr != null ? itr.size() : 10,
                0.5F, 0);

        filterExactSelection.addSelectionListener(new SelectionListener<Bin>() {
            public void selectionChanged(SelectionEvent<Bin> e) {
                scheduleUpdateFilter();
            }
        });
    }

    public boolean isReducable() {
        return true;
    }

    /**
     * Computes the index of bins that are not empty after filtering.
     */
    protected void updateActive() {
        double maxDensity = 0;
        double sumDensity = 0;
        final RandomAccessIterable<Bin> activeBins;
        if (filterCounts == null || filterCounts.size() <= 0) {
            maxDensity = getMaxDensity();
            sumDensity = getSumDensity();
            activeBins = getBins();
        } else {
            final ArrayList<Bin> list = new ArrayList<Bin>();
            activeBins = RandomAccessIterables.forList(list);
            for (final Bin key : getBins()) {
                final double activeDensity = getActiveDensity(key);
                maxDensity = Math.max(activeDensity, maxDensity);
                sumDensity += activeDensity;

                if (activeDensity > 0) {
                    list.add(key);
                }
            }
        }

        this.activeBins = activeBins;
        cachedMaxActiveDensity = maxDensity;
        cachedSumActiveDensity = sumDensity;
    }

    public RandomAccessIterable<Bin> getActiveBins() {
        if (activeBins != null) {
            return activeBins;
        }

        return getBins();
    }

    public RandomAccessIterable<Bin> getBins() {
        if (bins != null) {
            return bins;
        }

        materializeIndex();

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

    public Iterable<Row> getRows(final Bin bin) {
        return Iterables.conditional(new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
            public int[] get() {
                return getIndex().get(bin);
            }
        }), new Iterables.Condition<Row>() {
            public boolean apply(Row row) {
                if (!getFilter().isFiltered(row)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns the selection.
     *
     * @return the selection instance which can be used to create a selection
     */
    public MutableSelection<Row> getSelection() {
        return selection;
    }

    public Filter<Row> getFilter() {
        return dataFrame.getOutputFilter();
    }

    public MutableSelection<Bin> getFilterExact() {
        return filterExactSelection;
    }

    public void filterExact(Bin... keys) {
        getFilterExact().setSelectedElements(keys);
    }

    public void filterExact(Iterable<Bin> keys) {
        getFilterExact().setSelectedElements(keys);
    }

    public boolean getInverseFilter() {
        return inverseFilter;
    }

    public void setInverseFilter(boolean inverseFilter) {
        if (this.inverseFilter != inverseFilter) {
            this.inverseFilter = inverseFilter;
            scheduleUpdateFilter();
        }
    }

    public void filterAll() {
        getFilterExact().clearSelection();
    }

    @Override
    protected synchronized void scheduleUpdateFilter() {
        if (updateFilterImmediately || updateTimer == null) {
            updateFilter();
        } else {
            updateTimer.restart();
        }
    }

    @Override
    protected synchronized void updateFilter() {
        final int[] previousIndices = activeIndices;

        activeIndices = updateActiveIndices();

        final int[] currentIndices = activeIndices;

        filteringCallback.filteringChanged(new FilteringEvent<Row>(this, new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(),
                new IndicesSupplier() {
                    public int[] get() {
                        return dataFrame.computeFiltered(previousIndices, currentIndices);
                    }
                }),
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(),
                        new IndicesSupplier() {
                            public int[] get() {
                                return dataFrame.computeUnfiltered(previousIndices, currentIndices);
                            }
                        })
        ));
    }

    /**
     * Returns the density of the bin associated with a key.
     */
    public double getDensity(Bin key) {
        assert (getIndex().containsKey(key)) : key + " not found for " + getName();

        return getIndex().get(key).length;
    }

    public double getActiveDensity(Bin bin) {
        final double activeDensity = getDensity(bin) - getFilterDensity(bin);
        assert activeDensity >= 0;
        assert activeDensity <= getDensity(bin);
        return activeDensity;
    }

    public double getFilterDensity(Bin key) {
        return filterCounts.get(key);
    }

    public double getSelectionDensity(Bin key) {
        return selectedCounts.get(key);
    }

    @Override
    public double getMaxDensity() {
        getIndex();
        return maxValueCount;
    }

    @Override
    public double getMaxActiveDensity() {
        getIndex();
        return cachedMaxActiveDensity >= 0 ? cachedMaxActiveDensity : getMaxDensity();
    }

    @Override
    public double getSumDensity() {
        getIndex();
        return sumValueCount;
    }

    @Override
    public double getSumActiveDensity() {
        getIndex();
        return cachedSumActiveDensity >= 0 ? cachedSumActiveDensity : getSumDensity();
    }

    /**
     * Clears indexing.
     */
    public void markDirty() {
        index = null;
        bins = null;
        activeBins = null;

        cachedMaxActiveDensity = 0;
        maxValueCount = 0;

        cachedSumActiveDensity = 0;
        sumValueCount = 0;

        activeIndicesStale = true;
    }

    /**
     * Returns the active row indices, recomputing them if the dimension was marked dirty.
     */
    public int[] getActiveIndices() {
        if (activeIndicesStale) {
            activeIndicesStale = false;
            activeIndices = updateActiveIndices();
        }

        return activeIndices;
    }

    /**
     * Computes the row indices matching the exact filter, or null when no filter applies.
     */
    public int[] updateActiveIndices() {
        if (!inverseFilter) {
            if (getFilterExact().isActive()) {
                final Map<Bin, int[]> index = getIndex();
                assert index != null : "Dimension \"" + this + "\" is not indexed";

                int[] fullActiveIndices = null;

                for (final Bin bin : getFilterExact()) {
                    final int[] binIndices = index.get(bin);
                    if (binIndices == null) {
                        // A bin missing from the index matches no rows
                        fullActiveIndices = new int[0];
                        break;
                    }

                    if (fullActiveIndices == null) {
                        fullActiveIndices = binIndices;
                    } else {
                        fullActiveIndices = operation.combine(fullActiveIndices, binIndices);
                    }
                }

                return fullActiveIndices;
            }
        } else {
            if (getFilterExact().isActive()) {
                final Map<Bin, int[]> index = getIndex();
                assert index != null : "Dimension \"" + this + "\" is not indexed";

                int[] fullActiveIndices = null;

                // Combine the complements of the filtered bins
                for (final Bin bin : getFilterExact()) {
                    final int[] binIndices = index.get(bin);
                    if (binIndices == null) {
                        fullActiveIndices = null;
                        break;
                    }

                    final int[] otherActiveIndices =
                            SortedArraySetOperations.diffSortedTIntArrays(dataFrame.getUnfilteredDataFrame().getRowCount(), binIndices);

                    if (fullActiveIndices == null) {
                        fullActiveIndices = otherActiveIndices;
                    } else {
                        fullActiveIndices = operation.combine(fullActiveIndices, otherActiveIndices);
                    }
                }

                return fullActiveIndices;
            } else {
                return new int[0];
            }
        }

        return null;
    }

    /**
     * Returns the row indices matching the exact filter, using arrays instead of sets.
     */
    public int[] getActiveIndicesUsingArrays() {
        int[] fullActiveIndices = null;

        if (getFilterExact().isActive()) {
            final Map<Bin, int[]> index = getIndex();
            assert index != null : "Dimension \"" + this + "\" is not indexed";

            for (final Bin bin : getFilterExact()) {
                final int[] binIndices = index.get(bin);
                if (binIndices != null) {
                    if (fullActiveIndices == null) {
                        fullActiveIndices = binIndices;
                    } else {
                        fullActiveIndices = operation.combine(fullActiveIndices, binIndices);
                    }
                }
            }
        }

        return fullActiveIndices;
    }

    /**
     * Returns the row indices matching the exact filter, using a hash set instead of arrays.
     */
    public TIntSet getActiveIndicesUsingHashSet() {
        TIntSet fullActiveIndices = null;

        if (getFilterExact().isActive()) {
            final Map<Bin, int[]> index = getIndex();
            assert index != null : "Dimension \"" + this + "\" is not indexed";

            fullActiveIndices = new TIntHashSet();

            for (final Bin bin : getFilterExact()) {
                final int[] binIndices = index.get(bin);
                if (binIndices != null) {
                    fullActiveIndices.addAll(binIndices);
                }
            }

        }

        return fullActiveIndices;
    }
}
