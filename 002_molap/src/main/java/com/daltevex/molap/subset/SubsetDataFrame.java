package com.daltevex.molap.subset;

import com.daltevex.filter.Filter;
import com.daltevex.filter.MutableFilter;
import com.daltevex.filter.MutableIndexFilter;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.filter.SimpleIndexFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReMappedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.selection.MutableSelection;
import com.daltevex.timer.CPExecutor;
import com.daltevex.timer.CPTimer;
import com.daltevex.timer.CPTimerListener;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A view of a {@link com.daltevex.molap.dataframe.DataFrame}.
 */
public class SubsetDataFrame<Row, Column, Value> extends ReMappedDataFrame<Row, Column, Value> {

    private final MutableIndexFilter<Row> outputFilter;
    private final MutableSelection<Row> selection;

    private int[] cachedActiveIndices = null;
    private CPTimer timer;
    private CPExecutor executor;
    private CPExecutor.Cancelable pendingUpdate = null;

    private static final int PARTITIONS = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private final Map<Column, CategoricalDimension<Row, Column, Value>> categoricalDimensions = new THashMap<>();
    private final Map<Column, OrdinalDimension<Row, Column, Value>> ordinalDimensions = new THashMap<>();
    private final ItemsDimension<Row, Column, Value> itemsDimension;
    private final List<Dimension<Row>> dimensions = new ArrayList<>();

    private final AbstractDimension.FilteringCallback<Row> filteringCallback = new DimensionFilteringCallback<>();

    private final CPTimerListener timerListener = new CPTimerListener() {
        @Override
        public void timerTriggered() {
            updateFilters();
        }
    };

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame) {
        this(dataFrame, new SimpleIndexFilter<Row>());
    }

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableIndexFilter<Row> outputFilter) {
        this(dataFrame, outputFilter, null);
    }

    public SubsetDataFrame(final DataFrame<Row, Column, Value> dataFrame, MutableIndexFilter<Row> outputFilter, MutableSelection<Row> selection) {
        super(dataFrame, new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return dataFrame.getRowIndex();
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });

        itemsDimension = new DefaultItemsDimension<>(SubsetDataFrame.this, outputFilter != null ? outputFilter.getInputFilter() : new SimpleFilter<Row>(), filteringCallback);
        dimensions.add(itemsDimension);

        this.outputFilter = outputFilter;
        this.selection = selection;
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
    @SuppressWarnings("unchecked")
    public <Bin> SingleBinningDimension<Row, Bin> getBinningDimension(Column column, SingleBinningDimension.SingleBinningStrategy<Row, Bin> binningStrategy) {
        final DefaultBinningDimension<Row, ?, Value, Bin> dimension = new DefaultBinningDimension<>(this, column, filteringCallback, selection, binningStrategy);
        dimensions.add((Dimension) dimension);
        reduceDimension((Dimension) dimension);
        return dimension;
    }

    public CategoricalDimension<Row, Column, Value> getCategoricalDimension(Column column) {
        if (categoricalDimensions.containsKey(column)) {
            return categoricalDimensions.get(column);
        }

        final DefaultCategoricalDimension<Row, Column, Value> dimension = new DefaultCategoricalDimension<>(this, column, filteringCallback, selection);
        dimensions.add(dimension);
        categoricalDimensions.put(column, dimension);
        reduceDimension(dimension);
        return dimension;
    }

    public <Bin> DistributionDimension<Row, Value, Bin> getDistributionDimension(Column column, DistributionDimension.DistributionStrategy<Value, Bin> distributionStrategy) {
        final DefaultDistributionDimension<Row, Column, Value, Bin> dimension = new DefaultDistributionDimension<>(this, column, filteringCallback, selection, distributionStrategy);
        dimensions.add(dimension);
        scheduleReduction(dimension);
        return dimension;
    }

    public OrdinalDimension<Row, Column, Value> getOrdinalDimension(Column column) {
        if (ordinalDimensions.containsKey(column)) {
            return ordinalDimensions.get(column);
        }

        final DefaultOrdinalDimension<Row, Column, Value> dimension = new DefaultOrdinalDimension<>(this, column, filteringCallback);
        dimensions.add(dimension);
        ordinalDimensions.put(column, dimension);
        reduceDimension(dimension);
        return dimension;
    }

    public ItemsDimension<Row, Column, Value> getItemsDimension() {
        return itemsDimension;
    }

    public DefaultTextDimension<Row, Column, Value> createTextDimension(Column... searchColumns) {
        final DefaultTextDimension<Row, Column, Value> dimension = new DefaultTextDimension<>(this, filteringCallback, selection, searchColumns);
        addDimension(dimension);
        return dimension;
    }

    public void addDimension(Dimension<Row> dimension) {
        dimensions.add(dimension);
    }

    public void removeDimension(Dimension<Row> dimension) {
        dimensions.remove(dimension);
        if (categoricalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        } else if (ordinalDimensions.containsValue(dimension)) {
            throw new UnsupportedOperationException();
        }
    }

    public void updateFilters() {
        final int[] previousIndices = cachedActiveIndices;
        final int[] activeIndices = updateActiveIndices();

        final UniqueIndex<Row> index;
        if (activeIndices != null) {
            index = dataFrame.getRowIndex().keepAddresses(activeIndices);
        } else {
            index = dataFrame.getRowIndex();
        }

        if (outputFilter != null && outputFilter.isEnabled()) {
            outputFilter.setIndex(index,
                    new AbstractDimension.IndicesIterable<>(getUnfilteredDataFrame(), new AbstractDimension.IndicesSupplier() {
                        @Override
                        public int[] get() {
                            return computeFiltered(previousIndices, activeIndices);
                        }
                    }),
                    new AbstractDimension.IndicesIterable<>(getUnfilteredDataFrame(), new AbstractDimension.IndicesSupplier() {
                        @Override
                        public int[] get() {
                            return computeUnfiltered(previousIndices, activeIndices);
                        }
                    }),
                    activeIndices == null ? 0 : getUnfilteredDataFrame().getRowCount() - activeIndices.length);
        }

        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                return index;
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }
        });
    }

    public void updateFiltersUsingArrays() {
        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                if ((categoricalDimensions != null && categoricalDimensions.size() > 0) || (ordinalDimensions != null && ordinalDimensions.size() > 0)) {
                    final int[] indices = intersectActiveIndices(null);

                    if (indices != null) {
                        final Object[] keys = new Object[indices.length];
                        for (int i = 0; i < indices.length; i++) {
                            final int index = indices[i];
                            keys[i] = dataFrame.getRowKey(index);
                        }
                        return new DefaultUniqueIndex<>(keys);
                    } else {
                        return new DefaultUniqueIndex<>();
                    }
                } else {
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }


        });
    }

    public int[] updateActiveIndices() {
        return cachedActiveIndices = intersectActiveIndices(null);
    }

    private int[] intersectActiveIndices(Dimension except) {
        int[] intersectedIndices = null;

        for (Dimension<Row> dimension : dimensions) {
            if (dimension != except) {
                int[] indices = dimension.getActiveIndices();

                if (indices != null) {
                    if (intersectedIndices == null) {
                        intersectedIndices = indices;
                    } else {
                        intersectedIndices = SortedArraySetOperations.intersectSortedArrays(intersectedIndices, indices);
                    }
                }
            }
        }
        return intersectedIndices;
    }

    @Deprecated
    public void updateFiltersUsingTHashSet() {
        setRecipe(new ReMappedRecipe<Row, Column>() {
            @Override
            public UniqueIndex<Row> buildRowIndex() {
                if (categoricalDimensions != null && categoricalDimensions.size() > 0) {
                    TIntSet resultSet = null;
                    final Iterator<CategoricalDimension<Row, Column, Value>> it = categoricalDimensions.values().iterator();
                    while (it.hasNext()) {
                        final CategoricalDimension<Row, Column, Value> dimension = it.next();
                        final TIntSet dimensionActiveIndices = dimension.getActiveIndicesUsingHashSet();

                        if (dimensionActiveIndices != null) {
                            if (resultSet == null) {
                                resultSet = new TIntHashSet(dimensionActiveIndices);
                            } else {
                                resultSet.retainAll(dimensionActiveIndices);
                            }
                        }
                    }

                    final int[] indices = resultSet.toArray();

                    final Object[] keys = new Object[indices.length];
                    for (int i = 0; i < indices.length; i++) {
                        final int index = indices[i];
                        keys[i] = dataFrame.getRowKey(index);
                    }

                    return new DefaultUniqueIndex<>(keys);
                } else {
                    return dataFrame.getRowIndex();
                }
            }

            @Override
            public UniqueIndex<Column> buildColumnIndex() {
                return dataFrame.getColumnIndex();
            }


        });
    }

    public void defineIndex(Column... columns) {
        for (final Column column : columns) {
            getCategoricalDimension(column);
        }
    }

    public void materializeIndex(Column... columns) {
        final List<Callable<Column>> callables = new ArrayList<>();
        for (final Column column : columns) {
            callables.add(new Callable<Column>() {
                @Override
                public Column call() throws Exception {
                    final CategoricalDimension<Row, Column, Value> categoricalDimension = getCategoricalDimension(column);
                    categoricalDimension.materializeIndex();
                    return column;
                }
            });
        }

        for (Callable<Column> callable : callables) {
            try {
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final class DimensionFilteringCallback<Bin> implements AbstractDimension.FilteringCallback<Row> {
        private SubsetDataFrame owner = SubsetDataFrame.this;

        @Override
        public void filteringChanged(AbstractDimension.FilteringEvent<Row> event) {
            final Dimension<Row> sender = event.getDimension();
            owner.scheduleReduction(sender);
        }
    }

    @Override
    protected void originalDataFrameChanged() {
        invalidateFilters();
        scheduleUpdateFilters();
    }

    public void setTimer(CPTimer timer) {
        if (this.timer != null) {
            this.timer.removeTimerListener(timerListener);
        }
        this.timer = timer;
        if (timer != null) {
            timer.addTimerListener(timerListener);
        }
    }

    protected void invalidateFilters() {
        for (Dimension<Row> dimension : dimensions) {
            dimension.markDirty();
        }

        // always recompute at the end if need be
        cachedActiveIndices = null;
    }

    protected void scheduleUpdateFilters() {
        if (timer != null) {
            timer.restart();
        } else {
            updateFilters();
        }
    }

    public int[] computeFiltered(int[] previousFiltered, int[] filtered) {
        if (previousFiltered == null) {
            if (filtered == null) {
                return null; // no-op
            }

            return SortedArraySetOperations.diffSortedTIntArrays(getUnfilteredDataFrame().getRowCount(), filtered);
        } else {
            if (filtered == null) {
                return null;
            }

            return SortedArraySetOperations.diffSortedTIntList(previousFiltered, filtered);
        }
    }

    public int[] computeUnfiltered(int[] previousFiltered, int[] filtered) {
        if (previousFiltered == null) {
            if (filtered == null) {
                return null; // no-op
            } else {
                return null;
            }
        }


        if (filtered == null) {
            return SortedArraySetOperations.diffSortedTIntArrays(getUnfilteredDataFrame().getRowCount(), previousFiltered);
        } else {
            return SortedArraySetOperations.diffSortedTIntList(filtered, previousFiltered);
        }
    }

    public void reset() {
        for (Dimension<Row> dimension : dimensions) {
            dimension.filterAll();
        }
    }

    public void setExecutor(CPExecutor executor) {
        this.executor = executor;
    }

    private void scheduleReduction(final Dimension<Row> sender) {
        final List<CPExecutor.Command> commands = new ArrayList<>();
        for (final Dimension<Row> dimension : dimensions) {
            if (dimension.isReducable() && dimension != sender) {
                commands.add(new CPExecutor.Command() {
                    @Override
                    public boolean execute() {
                        reduceDimension(dimension);
                        return false;
                    }
                });
            }
        }

        if (commands.size() > 0) {
            final CPExecutor.Command command = new CPExecutor.Command() {
                final private Iterator<CPExecutor.Command> iterator = commands.iterator();

                public boolean execute() {
                    iterator.next().execute();
                    return iterator.hasNext();
                }
            };

            if (executor != null) {
                if (pendingUpdate != null) {
                    pendingUpdate.cancel();
                }
                pendingUpdate = executor.scheduleIncremental(command);
            } else {
                while (command.execute());
            }
        }

        scheduleUpdateFilters();
    }

    public void reduceDimension(Dimension<Row> sender) {
        sender.reduce(intersectActiveIndices(sender));
    }
}
