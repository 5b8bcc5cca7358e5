/*
 * Lets a binning dimension have its active row indices computed by a composable bin filter instead
 * of the inherited logic. A single-selection holds the current SortedArrayFilter; any change to it
 * schedules a filter update, and while it is active updateActiveIndices returns that filter's
 * evaluate result. Filters are built from per-bin filters combined with and/or into trees of
 * inner-class nodes, each of which evaluates to a sorted int array of row positions. A null result
 * stands for all rows: Or propagates it, while And skips it. The Default node evaluates to the
 * inherited index computation, so it can be used inside a tree.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.collection.Iterables;
import com.daltevex.common.selection.MutableSelection;
import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;

/**
 * @param <Row> row key type.
 * @param <Column> column key type.
 * @param <Value> data type.
 */
public abstract class AbstractMultiBinningDimension<Row, Column, Value, Bin>
        extends AbstractBinningDimension<Row, Column, Value, Bin>
        implements MultiBinningDimension<Row, Bin> {

    /**
     * Each selection change triggers scheduleUpdateFilter through the listener added in the
     * constructor.
     */
    private MutableSingleSelection<SortedArrayFilter<Bin>> filterSelection;
    private DefaultSortedArrayFilter defaultSortedArrayFilter;

    public AbstractMultiBinningDimension(SubsetDataFrame dataFrame, FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection, Operation operation) {
        super(dataFrame, filteringCallback, selection, operation);

        filterSelection = new SimpleSingleSelection<SortedArrayFilter<Bin>>();
        filterSelection.addSingleSelectionListener(new SingleSelectionListener<SortedArrayFilter<Bin>>() {
            public final void selectionChanged(SingleSelectionEvent<SortedArrayFilter<Bin>> event) {
                scheduleUpdateFilter();
            }
        });

        defaultSortedArrayFilter = new DefaultSortedArrayFilter();
    }

    /**
     * @return valid indices (respecting filters and selections).
     */
    @Override
    public int[] updateActiveIndices() {
        // The null check covers any call made before the constructor assigns filterSelection; an
        // inactive selection falls back to the inherited computation.
        if (filterSelection != null && filterSelection.isActive()) {
            final SortedArrayFilter<Bin> filter = filterSelection.getSelected();
            final int[] indices = filter.evaluate();

            return indices;
        } else {
            return super.updateActiveIndices();
        }
    }

    /**
     * Returns a default filter that falls back to the default, non-overridden filter. Similar to inactive filter.
     */
    @Override
    public DefaultSortedArrayFilter getDefaultSortedArrayFilter() {
        return defaultSortedArrayFilter;
    }

    /**
     * Creates the simplest filter that filters a specific bin.
     */
    @Override
    public SortedArrayFilter<Bin> createSortedArrayFilter(Bin binValue) {
        return new AbstractMultiBinningDimension<Row, Column, Value, Bin>.BinSortedArrayFilter(binValue);
    }

    /**
     * Callers set and clear the active filter through this selection rather than through a setter.
     */
    public MutableSingleSelection<SortedArrayFilter<Bin>> getFilterSelection() {
        return filterSelection;
    }

    /**
     * The combinators place this filter first and the argument after it, so a.or(b) evaluates a
     * then b.
     */
    public abstract class AbstractSortedArrayFilter implements SortedArrayFilter<Bin> {
        public SortedArrayFilter<Bin> or(Iterable<SortedArrayFilter<Bin>> other) {
            return new AbstractMultiBinningDimension.OrSortedArrayFilter(this, other);
        }

        public SortedArrayFilter<Bin> or(SortedArrayFilter<Bin> other) {
            return new AbstractMultiBinningDimension.OrSortedArrayFilter(this, other);
        }

        public SortedArrayFilter<Bin> and(SortedArrayFilter<Bin> other) {
            return new AbstractMultiBinningDimension.AndSortedArrayFilter(this, other);
        }

        public SortedArrayFilter<Bin> and(Iterable<SortedArrayFilter<Bin>> other) {
            return new AbstractMultiBinningDimension.AndSortedArrayFilter(this, other);
        }
    }

    public class DefaultSortedArrayFilter extends AbstractSortedArrayFilter {
        public int[] evaluate() {
            // Qualified super call reaches the superclass computation directly, so evaluating
            // Default inside the active filter does not recurse into the overriding
            // updateActiveIndices.
            return AbstractMultiBinningDimension.super.updateActiveIndices();
        }

        @Override
        public String toString() {
            return "Default";
        }
    }

    /**
     * Union of all operands, evaluated in order; any operand returning null ends evaluation and
     * returns null.
     */
    public class OrSortedArrayFilter extends AbstractSortedArrayFilter {

        private SortedArrayFilter<Bin> first;
        private Iterable<SortedArrayFilter<Bin>> filters;

        public OrSortedArrayFilter(SortedArrayFilter<Bin> first, Iterable<SortedArrayFilter<Bin>> filters) {
            this.first = first;
            this.filters = filters;
        }

        public OrSortedArrayFilter(SortedArrayFilter<Bin> first, SortedArrayFilter<Bin>... filters) {
            this.first = first;
            this.filters = Iterables.forArray(filters);
        }

        @SuppressWarnings("unchecked")
        public int[] evaluate() {
            assert first != null;

            if (!getInverseFilter()) {
                int[] indices = first.evaluate();

                // Null stands for the universal set, and a union with it is also universal, so the
                // remaining operands are not evaluated.
                if (indices == null) {
                    return null;
                }

                for (SortedArrayFilter<Bin> filter : filters) {
                    final int[] other = filter.evaluate();
                    if (other == null) {
                        return null;
                    }

                    // Each step merges the accumulated sorted array with the next operand's array.
                    indices = SortedArraySetOperations.unionSortedArrays(indices, other);
                }

                return indices;
            } else {
                throw new UnsupportedOperationException("Not yet implemented");
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder("Or(");

            builder.append(first);
            for (SortedArrayFilter<Bin> filter : filters) {
                builder.append(" ").append(filter);
            }

            builder.append(')');
            return builder.toString();
        }
    }

    /**
     * Intersection of all operands in order, where each null result leaves the running result
     * unchanged.
     */
    public class AndSortedArrayFilter extends AbstractSortedArrayFilter {

        private SortedArrayFilter<Bin> first;
        private Iterable<SortedArrayFilter<Bin>> filters;

        public AndSortedArrayFilter(SortedArrayFilter<Bin> first, Iterable<SortedArrayFilter<Bin>> filters) {
            this.first = first;
            this.filters = filters;
        }

        public AndSortedArrayFilter(SortedArrayFilter<Bin> first, SortedArrayFilter<Bin>... filters) {
            this.first = first;
            this.filters = Iterables.forArray(filters);
        }

        /**
         * A {@code null} result of a filter stands for the universal set and is skipped in the intersection.
         */
        public int[] evaluate() {
            assert first != null;

            if (!getInverseFilter()) {
                int[] indices = first.evaluate();

                for (SortedArrayFilter<Bin> filter : filters) {
                    final int[] other = filter.evaluate();

                    // Trace: first yields null and the next operand {3, 5}, so indices becomes {3,
                    // 5}; a later null operand is skipped; the result is null only if every
                    // operand is null.
                    if (indices != null) {
                        if (other != null) {
                            indices = SortedArraySetOperations.intersectSortedArrays(indices, other);
                        }
                    } else {
                        indices = other;
                    }
                }

                return indices;
            } else {
                throw new UnsupportedOperationException("Not yet implemented");
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder("And(");

            builder.append(first);
            for (SortedArrayFilter<Bin> filter : filters) {
                builder.append(" ").append(filter);
            }

            builder.append(')');
            return builder.toString();
        }
    }

    /**
     * Matches the rows indexed under one bin, or the rows outside it when inverse filtering is on.
     */
    public class BinSortedArrayFilter extends AbstractSortedArrayFilter {

        private Bin bin;

        public BinSortedArrayFilter(Bin bin) {
            this.bin = bin;
        }

        public int[] evaluate() {
            if (!inverseFilter) {
                final int[] indices = getIndex().get(bin);
                if (indices != null) {
                    return indices;
                } else {
                    // A bin missing from the index matches no rows, given as an empty array rather
                    // than null, because null would mean all rows.
                    return new int[0];
                }
            } else {
                final int[] indices = getIndex().get(bin);
                if (indices != null) {
                    // Rows outside the bin are derived from the unfiltered frame's row count and
                    // the bin's sorted indices.
                    final int[] unfiltered = SortedArraySetOperations.diffSortedTIntArrays(dataFrame.getUnfilteredDataFrame().getRowCount(), indices);
                    return unfiltered;
                } else {
                    // Inverting a bin with no rows gives every row, expressed as null.
                    return null;
                }
            }
        }

        @Override
        public String toString() {
            return bin.toString();
        }
    }
}
