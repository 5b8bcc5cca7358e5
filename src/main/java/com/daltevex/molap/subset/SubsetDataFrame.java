/*
 * Presents a filtered view of an underlying data frame whose visible rows are the intersection of
 * the active rows reported by a list of filtering dimensions. Dimensions are created through the
 * getters, which register them in a shared list and reduce each new one against the rows kept by
 * the others. When a dimension's filtering changes, the shared callback reduces every other
 * reducable dimension, incrementally through an executor when one is set, and then schedules a
 * refresh. A refresh, run at once or when the optional timer fires, intersects the dimensions'
 * active row addresses, installs a row index holding only those rows, and pushes the newly
 * filtered and unfiltered rows to the output filter.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.collection.PluggableCollectionFactory;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.filter.Filter;
import com.daltevex.filter.MutableIndexFilter;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.filter.SimpleIndexFilter;
import com.daltevex.molap.colection.Maps;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReMappedDataFrame;
import com.daltevex.molap.dataframe.ReMappedRecipe;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.timer.CPExecutor;
import com.daltevex.timer.CPTimer;
import com.daltevex.timer.CPTimerListener;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Data frame exposing the rows of an underlying data frame that pass all of its filtering dimensions.
 *
 * A view of a {@link com.daltevex.molap.dataframe.DataFrame}.
 */
public class SubsetDataFrame<Row, Column, Value> extends ReMappedDataFrame<Row, Column, Value> {

    /**
     * When set, filter refreshes are deferred: scheduling restarts this timer and its listener
     * runs updateFilters when it fires.
     */
    private CPTimer timer;
    /**
     * When set, dimension reductions run as incremental commands on it instead of synchronously on
     * the calling thread.
     */
    private CPExecutor executor;

    /**
     * Filter that receives the rows kept by all dimensions. Its input filter drives the items dimension.
     */
    private final MutableIndexFilter<Row> outputFilter;
    /**
     * May be null; it is passed to binning, distribution, categorical and text dimensions but not
     * to ordinal or items dimensions.
     */
    private final MutableSelection<Row> selection;


    /**
     * Sorted row addresses active after the last updateActiveIndices, or null when no dimension
     * restricts rows; updateFilters diffs against it to find rows whose state changed.
     */
    private int[] activeIndices = null;

    /**
     * Caches one categorical dimension per column so repeated requests share it; the ordinal map
     * below does the same for ordinal dimensions.
     */
    private final Map<Column, CategoricalDimension<Row, Column, Value>> categoricalDimensions = Maps.createTHashMap();
    private final Map<Column, OrdinalDimension<Row, Column, Value>> ordinalDimensions = Maps.createTHashMap();
    private final ItemsDimension<Row, Column, Value> itemsDimension;

    /**
     * Every registered dimension, in creation order; intersections, reductions, resets and
     * invalidations all iterate this list.
     */
    private final List<Dimension<Row>> dimensions = PluggableCollectionFactory.getInstance().copyOnWriteArrayList();

    /**
     * Handed to each dimension created here, so any of them changing its filtering triggers
     * reduceOtherDimensions for the rest.
     */
    private final AbstractDimension.FilteringCallback<Row> filteringCallback = new DimensionFilteringCallback();

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableIndexFilter<Row> outputFilter) {
        this(dataFrame, outputFilter, null);
    }

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableIndexFilter<Row> outputFilter, final MutableSelection<Row> selection) {
        // The initial recipe reuses the underlying frame's own indexes, so before any refresh the
        // view shows every row and column.
        super(dataFrame, new RootDataFrameRecipe<Row, Column, Value>(dataFrame));

        // items dimension, driven by the input filter of the output filter
        itemsDimension = new DefaultItemsDimension<Row, Column, Value>(this,
                (outputFilter != null ? outputFilter.getInputFilter() : new SimpleFilter<Row>()), filteringCallback);
        // The items dimension is registered first and, unlike dimensions created later, is not
        // reduced on creation; with a null output filter it is driven by a new SimpleFilter.
        dimensions.add(itemsDimension);

        // output filter
        this.outputFilter = outputFilter;
        this.selection = selection;
    }

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame) {
        // Uses a fresh SimpleIndexFilter as output filter and no selection.
        this(dataFrame, new SimpleIndexFilter<Row>());
    }

    public DataFrame<Row, Column, Value> getUnfilteredDataFrame() {
        return dataFrame;
    }

    /**
     * Returns the output filter.
     */
    public Filter<Row> getOutputFilter() {
        return outputFilter;
    }

    /**
     * Returns a binning dimension.
     *
     * @param binningStrategy a binning strategy
     */
    public <Bin> SingleBinningDimension<Row, Bin> getBinningDimension(final Column column, final SingleBinningDimension.SingleBinningStrategy<Row, Bin> binningStrategy) {
        // A new binning dimension is created on every call, even for the same column, and each one
        // is added to the dimension list.
        final DefaultBinningDimension<Row, Column, Value, Bin> binningDimension = new DefaultBinningDimension<Row, Column, Value, Bin>(this, column, filteringCallback, selection, binningStrategy);
        dimensions.add(binningDimension);

        // Restricts the new dimension to the rows already kept by all other dimensions, so its
        // bins start consistent with the current filtering.
        reduceDimension(binningDimension);

        return binningDimension;
    }

    public <Bin> MultiBinningDimension<Row, Bin> getBinningDimension(final MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy, Column... multiColumn) {
        final DefaultMultiBinningDimension<Row, Column, Value, Bin> binningDimension = new DefaultMultiBinningDimension<Row, Column, Value, Bin>(this, filteringCallback, selection, binningStrategy, true, multiColumn);
        dimensions.add(binningDimension);

        reduceDimension(binningDimension);

        return binningDimension;
    }

    public CategoricalDimension<Row, Column, Value> getCategoricalDimension(final Column column) {
        // Returns the cached dimension for a column seen before; otherwise creates, registers,
        // caches and reduces a new one.
        if (categoricalDimensions.containsKey(column)) {
            return categoricalDimensions.get(column);
        } else {
            CategoricalDimension<Row, Column, Value> categoricalDimension = new DefaultCategoricalDimension<Row, Column, Value>(this, column, filteringCallback, selection);
            dimensions.add(categoricalDimension);
            categoricalDimensions.put(column, categoricalDimension);

            reduceDimension(categoricalDimension);

            return categoricalDimension;
        }
    }

    public <Bin> DistributionDimension<Row, Value, Bin> getDistributionDimension(final Column column, final DistributionDimension.DistributionStrategy<Value, Bin> distributionStrategy) {
        final DefaultDistributionDimension<Row, Column, Value, Bin> distributionDimension = new DefaultDistributionDimension<Row, Column, Value, Bin>(this, column, filteringCallback, selection, distributionStrategy);
        dimensions.add(distributionDimension);

        // Besides being reduced itself, a new distribution dimension also triggers reduction of
        // all other reducable dimensions and a filter refresh.
        reduceDimension(distributionDimension);
        reduceOtherDimensions(distributionDimension);

        return distributionDimension;
    }

    /**
     * Cached per column like categorical dimensions; note that ordinal dimensions receive no
     * selection.
     */
    public OrdinalDimension<Row, Column, Value> getOrdinalDimension(final Column column) {
        if (ordinalDimensions.containsKey(column)) {
            return ordinalDimensions.get(column);
        } else {
            OrdinalDimension<Row, Column, Value> ordinalDimension = new DefaultOrdinalDimension<Row, Column, Value>(this, column, filteringCallback);
            dimensions.add(ordinalDimension);
            ordinalDimensions.put(column, ordinalDimension);

            reduceDimension(ordinalDimension);

            return ordinalDimension;
        }
    }

    public ItemsDimension<Row, Column, Value> getItemsDimension() {
        return itemsDimension;
    }

    public DefaultTextDimension<Row, Column, Value> createTextDimension(Column... columns) {
        DefaultTextDimension<Row, Column, Value> textDimension = new DefaultTextDimension<Row, Column, Value>(this, filteringCallback, selection, columns);
        // Goes through addDimension, so the text dimension is registered but not reduced against
        // the others when created.
        addDimension(textDimension);
        return textDimension;
    }

    public void addDimension(final Dimension<Row> dimension) {
        dimensions.add(dimension);
    }

    /**
     * Dimensions cached in the categorical or ordinal maps are refused with
     * UnsupportedOperationException; any other dimension is simply removed from the list.
     */
    public void removeDimension(final Dimension<Row> dimension) {
        if (categoricalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        }
        if (ordinalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        }

        dimensions.remove(dimension);
    }

    public void updateFilters() {
        // Captured before recomputing because the output filter needs both the old and new active
        // sets to work out which rows changed.
        final int[] previousActiveIndices = activeIndices;
        final int[] currentActiveIndices = updateActiveIndices();

        // compute index
        final UniqueIndex<Row> index;
        // A null intersection means no dimension restricts rows, so the full row index is used;
        // otherwise only the active addresses are kept.
        if (currentActiveIndices != null) {
            index = dataFrame.getRowIndex().keepAddresses(currentActiveIndices);
        } else {
            index = dataFrame.getRowIndex();
        }

        // update output filter
        if (outputFilter != null && outputFilter.isEnabled()) {
            // The iterables compute changed rows lazily from the captured arrays; the last
            // argument counts filtered rows, e.g. 10 rows with 4 active gives 6, and 0 when
            // everything is active.
            outputFilter.setIndex(index,
                new AbstractDimension.IndicesIterable<Row>(SubsetDataFrame.this.getUnfilteredDataFrame(), new FilteredIndicesSupplier(previousActiveIndices, currentActiveIndices)),
                new AbstractDimension.IndicesIterable<Row>(SubsetDataFrame.this.getUnfilteredDataFrame(), new UnfilteredIndicesSupplier(previousActiveIndices, currentActiveIndices)),
                currentActiveIndices == null ? 0 : SubsetDataFrame.this.getUnfilteredDataFrame().getRowCount() - currentActiveIndices.length
            );
        }

        // compute recipe
        final ReMappedRecipe<Row, Column> recipe = new RowIndexRecipe(index);

        // create remapped data frame
        setRecipe(recipe);
    }

    @Override
    protected void originalDataFrameChanged() {
        // Marks all dimensions dirty and clears the cached active set before scheduling a refresh,
        // so the refresh recomputes from the changed data.
        invalidateFilters();
        scheduleUpdateFilters();
    }

    /**
     * Bridges timer expiry to updateFilters; it is registered and unregistered by setTimer.
     */
    private final CPTimerListener timerListener = new CPTimerListener() {
        @Override
        public void timerTriggered() {
            SubsetDataFrame.this.updateFilters();
        }
    };

    /**
     * Detaches the listener from any previous timer first so an old timer no longer triggers
     * refreshes; passing null makes refreshes synchronous.
     */
    public void setTimer(final CPTimer timer) {
        if (this.timer != null) {
            this.timer.removeTimerListener(timerListener);
        }
        this.timer = timer;
        if (timer != null) {
            this.timer.addTimerListener(timerListener);
        }
    }

    /**
     * Only flags state; nothing is recomputed until updateFilters runs.
     */
    protected void invalidateFilters() {
        for (Dimension<Row> dimension : dimensions) {
            dimension.markDirty();
        }
        // always recompute at the end if need be
        activeIndices = null;
    }

    /**
     * With a timer, restarting it postpones the refresh, so a burst of changes before it fires
     * results in one updateFilters call.
     */
    protected void scheduleUpdateFilters() {
        if (timer != null) {
            timer.restart();
        } else {
            updateFilters();
        }
    }

    /**
     * Returns the sorted addresses that became filtered out, or null when nothing is to be
     * reported. Example with 5 rows: old null and new {1,3} gives {0,2,4}; old {0,1,3} and new {1}
     * gives {0,3}.
     */
    public int[] computeFiltered(final int[] oldIndices, final int[] newIndices) {
        if (oldIndices == null) {
            if (newIndices == null) {
                // do nothing
                return null;
            } else {
                // all rows outside the new active set
                return SortedArraySetOperations.diffSortedTIntArrays(this.getUnfilteredDataFrame().getRowCount(), newIndices);
            }
        } else {
            // When the new active set is null every row is active again, so no row became
            // filtered.
            if (newIndices == null) {
                // do nothing
                return null;
            } else {
                // rows that were active before but are not anymore
                return SortedArraySetOperations.diffSortedTIntList(oldIndices, newIndices);
            }
        }
    }

    /**
     * Mirror of computeFiltered: returns addresses that became active again, or null. When the old
     * set is null every row was already active, so there is nothing to report in either sub-case.
     */
    public int[] computeUnfiltered(final int[] oldIndices, final int[] newIndices) {
        if (oldIndices == null) {
            if (newIndices == null) {
                // everything remains unfiltered
                return null;
            } else {
                return null;
            }
        } else {
            // Every row is now active, so the newly unfiltered rows are those outside the old set;
            // e.g. 5 rows with old {1,3} gives {0,2,4}.
            if (newIndices == null) {
                return SortedArraySetOperations.diffSortedTIntArrays(this.getUnfilteredDataFrame().getRowCount(), oldIndices);
            } else {
                // Rows active now but not before; e.g. new {0,1,3} and old {1} gives {0,3}.
                return SortedArraySetOperations.diffSortedTIntList(newIndices, oldIndices);
            }
        }

    }

    /**
     * Calls filterAll on each dimension in list order; it does not call updateFilters itself.
     */
    public void reset() {
        for (Dimension<Row> dimension : dimensions) {
            dimension.filterAll();
        }
    }

    /**
     * Builds the row index from keys looked up for each active address, but only when at least one
     * categorical or ordinal dimension exists; it leaves the activeIndices field and the output
     * filter untouched.
     */
    public void updateFiltersUsingArrays() {
        // compute recipe
        final ReMappedRecipe<Row, Column> recipe = new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                // compute intersection of active rows from all dimensions
                if ((categoricalDimensions != null && categoricalDimensions.size() > 0) || (ordinalDimensions != null && ordinalDimensions.size() > 0)) {
                    // The intersection covers every registered dimension, including items, binning
                    // and text ones, not only the categorical and ordinal ones tested above.
                    final int[] activeIndices = computeActiveIndices(null);
                    if (activeIndices == null) {
                        // no dimension restricts the rows, so all of them stay active
                        return dataFrame.getRowIndex();
                    }

                    // creating new index
                    if (activeIndices != null) {
                        // Row keys are collected in the order of the active addresses, so the new
                        // index follows the underlying row order.
                        final Object[] activeRows = new Object[activeIndices.length];
                        for (int i = 0; i < activeIndices.length; i++) {
                            final int rowAddress = activeIndices[i];
                            activeRows[i] = dataFrame.getRowKey(rowAddress);
                        }
                        return DefaultUniqueIndex.fromArray(activeRows);
                    } else {
                        return new DefaultUniqueIndex<Row>();
                    }
                } else {
                    // there is no categorical or ordinal dimension
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        };

        // create remapped data frame
        setRecipe(recipe);
    }

    /**
     * Stores the result so the next updateFilters can diff against it; a null result means all
     * rows are active.
     */
    public int[] updateActiveIndices() {
        activeIndices = computeActiveIndices(null);
        return activeIndices;
    }

    /**
     * Intersects the active addresses of every dimension except the given one; dimensions
     * returning null impose no restriction and are skipped, and the result stays null if none
     * restricts.
     */
    private int[] computeActiveIndices(final Dimension<Row> except) {
        int[] activeIndicesIntersection = null;
        for (Dimension<Row> dimension : dimensions) {
            if (dimension != except) {
                final int[] activeCatThermometerIndices = dimension.getActiveIndices();
                if (activeCatThermometerIndices != null) {
                    if (activeIndicesIntersection == null) {
                        activeIndicesIntersection = activeCatThermometerIndices;
                    } else {
                        // Both arrays are expected to be sorted; e.g. {0,2,5} and {2,3,5}
                        // intersect to {2,5}.
                        activeIndicesIntersection = SortedArraySetOperations.intersectSortedArrays(activeIndicesIntersection, activeCatThermometerIndices);
                    }
                }
            }
        }
        return activeIndicesIntersection;
    }

    /**
     * The dimension is reduced to rows kept by all the others, excluding its own filtering so that
     * it can still show values it currently filters out.
     */
    public void reduceDimension(Dimension<Row> dimension) {
        // compute intersection of active rows from all other dimensions
        final int[] activeIndices = computeActiveIndices(dimension);

        dimension.reduce(activeIndices);
    }

    /**
     * Reduces every reducable dimension except the given one, then schedules a filter update.
     *
     * @param dim dimension to skip
     */
    private void reduceOtherDimensions(final Dimension<Row> dim) {
        // reduce the other dimensions, incrementally when an executor is set
        final List<CPExecutor.Command> commandList = new ArrayList<CPExecutor.Command>();
        for (final Dimension<Row> dimension : dimensions) {
            // The dimension whose filtering changed is skipped because its own selection must not
            // shrink what it offers.
            if (dimension.isReducable() && dimension != dim) {
                final Dimension<Row> other = dimension;
                commandList.add(new CPExecutor.Command() {
                    @Override
                    public boolean execute() {
                        reduceDimension(other);
                        // The return value is ignored by the global command, which tracks progress
                        // with its iterator instead.
                        return false;
                    }
                });
            }
        }
        final CPExecutor.Command globalCommand;
        if (commandList.size() > 0) {
            globalCommand = new CPExecutor.Command() {
                // Each execute runs exactly one reduction and reports whether more remain; the
                // size check above guarantees the first next call has an element.
                private Iterator<CPExecutor.Command> iterator = commandList.iterator();

                @Override
                public boolean execute() {
                    iterator.next().execute();
                    return iterator.hasNext();
                }
            };
            // A new incremental run cancels any pending one so reductions based on an outdated
            // filtering state stop.
            if (executor != null) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
                cancelable = executor.scheduleIncremental(globalCommand);
            } else {
                // Without an executor all reductions run synchronously here, in list order.
                while (globalCommand.execute()) {}
            }
        } else {
            globalCommand = null;
        }

        // Runs whether or not any dimension needed reducing.
        scheduleUpdateFilters();
    }

    /**
     * Handle to the incremental reduction scheduled last, kept so the next call can cancel it.
     */
    private CPExecutor.Cancelable cancelable = null;

    @Deprecated
    public void updateFiltersUsingTHashSet() {
        // compute recipe
        final ReMappedRecipe<Row, Column> recipe = new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                // compute intersection of active rows from all categorical dimensions
                if (categoricalDimensions != null && categoricalDimensions.size() > 0) {
                    // Only categorical dimensions take part here; ordinal and other dimensions are
                    // ignored.
                    TIntSet activeRows = null;
                    for (CategoricalDimension<Row, Column, Value> categoricalDimension : categoricalDimensions.values()) {
                        final TIntSet activeCatThermometerRows = categoricalDimension.getActiveIndicesUsingHashSet();
                        if (activeCatThermometerRows != null) {
                            if (activeRows == null) {
                                // The first set is copied because retainAll modifies its receiver,
                                // which would otherwise alter the set returned by the dimension.
                                activeRows = new TIntHashSet(activeCatThermometerRows);
                            } else {
                                activeRows.retainAll(activeCatThermometerRows);
                            }
                        }
                    }

                    // no categorical dimension filters, so all rows are active
                    if (activeRows == null) {
                        return dataFrame.getRowIndex();
                    }

                    // creating new index
                    final Object[] activeRowsArray = new Object[activeRows.size()];
                    // Hash set order is unspecified, so rows in the resulting index need not
                    // follow the underlying row order.
                    final int[] activeIndices = activeRows.toArray();
                    for (int i = 0; i < activeIndices.length; i++) {
                        final int rowAddress = activeIndices[i];
                        activeRowsArray[i] = dataFrame.getRowKey(rowAddress);
                    }
                    return DefaultUniqueIndex.fromArray(activeRowsArray);
                } else {
                    // there is no categorical dimension
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        };

        // create remapped data frame
        setRecipe(recipe);
    }

    /**
     * Ensures a categorical dimension exists for each column; repeated columns reuse the cached
     * dimension.
     */
    public void defineIndex(final Column... columns) {
        for (final Column column : columns) {
            getCategoricalDimension(column);
        }
    }

    /**
     * Tasks run one after another on the calling thread, each creating the column's categorical
     * dimension if needed and materializing its index.
     */
    public void materializeIndex(final Column... columns) {
        final List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
        for (final Column column : columns) {
            tasks.add(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    final CategoricalDimension<Row, Column, Value> categoricalDimension = getCategoricalDimension(column);
                    categoricalDimension.materializeIndex();
                    return column;
                }
            });
        }
        for (final Callable<Object> task : tasks) {
            try {
                task.call();
            } catch (Exception e) {
                // A failing column is printed and skipped, and the remaining columns are still
                // processed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reduceOtherDimensions uses the executor; setting null makes later reductions
     * synchronous.
     */
    public void setExecutor(final CPExecutor executor) {
        this.executor = executor;
    }

    private static final int noOfThreads = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    /**
     * Captures both active sets at refresh time so the newly unfiltered rows are computed only
     * when the output filter asks for them.
     */
    private final class UnfilteredIndicesSupplier implements AbstractDimension.IndicesSupplier {
        private final int[] previousIndices;
        private final int[] currentIndices;

        public UnfilteredIndicesSupplier(final int[] previousIndices, final int[] currentIndices) {
            this.previousIndices = previousIndices;
            this.currentIndices = currentIndices;
        }

        @Override
        public int[] get() {
            return computeUnfiltered(previousIndices, currentIndices);
        }
    }

    /**
     * Counterpart of the supplier above for rows that became filtered out.
     */
    private final class FilteredIndicesSupplier implements AbstractDimension.IndicesSupplier {
        private final int[] previousIndices;
        private final int[] currentIndices;

        public FilteredIndicesSupplier(final int[] previousIndices, final int[] currentIndices) {
            this.previousIndices = previousIndices;
            this.currentIndices = currentIndices;
        }

        @Override
        public int[] get() {
            return computeFiltered(previousIndices, currentIndices);
        }
    }

    private final class DimensionFilteringCallback<Bin> implements AbstractDimension.FilteringCallback<Row> {
        @Override
        public void filteringChanged(final AbstractDimension.FilteringEvent<Row> event) {
            // Any dimension created with this callback that changes its filtering causes all other
            // reducable dimensions to be reduced and a refresh to be scheduled.
            final Dimension<Row> dimension = event.getDimension();
            reduceOtherDimensions(dimension);
        }
    }

    /**
     * Wraps a precomputed row index; the column index is taken from the underlying frame each time
     * it is built.
     */
    private final class RowIndexRecipe implements ReMappedRecipe<Row, Column> {
        private final UniqueIndex<Row> rowIndex;

        public RowIndexRecipe(final UniqueIndex<Row> rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public UniqueIndex<Row> buildRowIndex() {
            return rowIndex;
        }

        @Override
        public UniqueIndex<Column> buildColumnIndex() {
            return dataFrame.getColumnIndex();
        }
    }
}
