package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.utils.IndexedNavigableMap;
import com.daltevex.utils.IndexedTreeMap;
import com.daltevex.utils.RandomAccessIterables;
import com.daltevex.utils.UniversalComparator;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DefaultMultiBinningDimension bins each row into any number of bins using a {@link MultiBinningDimension.MultiBinningStrategy}.
 *
 * @param <Row>     row key type parameter
 * @param <Column> column key type parameter
 * @param <Value>  value type parameter
 * @param <Bin>    bin type parameter
 */
public class DefaultMultiBinningDimension<Row, Column, Value, Bin> extends AbstractMultiBinningDimension<Row, Column, Value, Bin> implements MultiBinningDimension<Row, Bin> {

    // Parameters
    private final Column[] columns;
    private MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy;

    /**
     * Constructor.
     *
     * @param dataFrame         dataFrame
     * @param filteringCallback filteringCallback
     * @param selection         selection
     * @param binningStrategy   binningStrategy
     */
    public DefaultMultiBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame, FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection, MultiBinningDimension.MultiBinningStrategy<Row, Bin> binningStrategy, final Column... columns) {
        super(dataFrame, filteringCallback, selection, Operation.Or);
        this.binningStrategy = binningStrategy;
        this.columns = columns;

        if (selection != null) {
            selection.addSelectionListener(selectionListener);
        }
    }

    /**
     * Returns the binning strategy.
     *
     * @return binningStrategy
     */
    @Override
    public MultiBinningStrategy<Row, Bin> getBinningStrategy() {
        return binningStrategy;
    }

    /**
     * Sets the binning strategy.
     *
     * @param binningStrategy binning strategy
     */
    @Override
    public void setBinningStrategy(MultiBinningStrategy<Row, Bin> binningStrategy) {
        if (this.binningStrategy != binningStrategy) {
            updateFilterImmediately = true;
            filterAll();
            this.binningStrategy = binningStrategy;
            markDirty();
            updateFilterImmediately = false;
            notifyDimensionChanged(new DimensionEvent<Row>(this, null, null));
        }
    }

    @Override
    public Bin[] getBins(Row row) {
        return rowToBins(row);
    }

    protected Bin[] rowToBins(Row row) {
        if (binningStrategy != null) {
            return  binningStrategy.rowToBins(row);
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return columns.toString();
    }

    @Override
    public void reduce(int[] otherActiveIndices) {

    }

    /**
     * Returns the group for the specified reducer, creating it over all rows if needed.
     */
    @Override
    public Group getGroup(Reducer<Row, Bin> reducer) {
        if (groups == null) {
            groups = new HashMap<Reducer, Group>();
        } else if (groups.containsKey(reducer)) {
            return groups.get(reducer);
        }

        DefaultGroup group = new DefaultGroup<Row, Bin>(getBins().size(), reducer, dataFrame.getUnfilteredDataFrame(), binningStrategy);
        groups.put(reducer, group);
        return group;
    }

    @Override
    public void materializeIndex() {
        Map<Bin, TIntList> map = new HashMap<Bin, TIntList>();
        if (binningStrategy != null) {
            selectedCounts.clear();
            int rowCount = dataFrame.getUnfilteredDataFrame().getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Row row = dataFrame.getUnfilteredDataFrame().getRowKey(i);
                if (binningStrategy.isBinnable(row)) {
                    Bin[] bins = rowToBins(row);
                    for (Bin bin : bins) {
                        TIntList list;
                        if (map.containsKey(bin)) {
                            list = map.get(bin);
                        } else {
                            list = new TIntArrayList();
                            map.put(bin, list);
                        }
                        list.add(i);

                        if ((selection != null) && selection.isSelected(row)) {
                            selectedCounts.adjustOrPutValue(bin, 1, 1);
                        }
                    }
                }
            }
        }

        IndexedNavigableMap<Bin, int[]> binIndex = createMap(map);
        int maxValueCount = 0;
        int sumValueCount = 0;
        if (binningStrategy != null) {
            for (Map.Entry<Bin, TIntList> entry : map.entrySet()) {
                Bin bin = entry.getKey();
                int[] array = entry.getValue().toArray();

                binIndex.put(bin, removeDuplicates(array));

                if (array.length > maxValueCount) {
                    maxValueCount = array.length;
                }
                sumValueCount += array.length;
            }
        }
        this.maxValueCount = maxValueCount;
        this.sumValueCount = sumValueCount;

        Set<Bin> bins = map.keySet();
        final List<Bin> binsList = new ArrayList<Bin>(bins);

        this.index = binIndex;
        this.bins = RandomAccessIterables.forList(binsList);
        activeIndices = updateActiveIndices();
        updateActive();
    }

    protected IndexedNavigableMap<Bin,int[]> createMap(Map<Bin, TIntList> map) {
        return (IndexedNavigableMap<Bin, int[]>) new IndexedTreeMap<Bin, int[]>(new UniversalComparator());
    }

    private final SelectionListener<Row> selectionListener = new SelectionListener<Row>() {
        @Override
        public final void selectionChanged(SelectionEvent<Row> e) {
            if (binningStrategy != null) {
                for (Row row : e.getAffected()) {
                    if (binningStrategy.isBinnable(row)) {
                        Bin[] bins = rowToBins(row);
                        for (Bin bin : bins) {
                            if (e.getModel().isSelected(row)) {
                                selectedCounts.adjustOrPutValue(bin, 1, 1);
                            } else {
                                selectedCounts.adjustValue(bin, -1);
                            }
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        }
    };

    public static int[] removeDuplicates(final int[] array) {
        if (array.length < 2) {
            return array;
        }

        int j = 0;
        int i = 1;

        while (i < array.length) {
            if (array[i] == array[j]) {
                i++;
            } else {
                j++;
                array[j] = array[i];
                i++;
            }
        }
        return Arrays.copyOf(array, j + 1);
    }
}
