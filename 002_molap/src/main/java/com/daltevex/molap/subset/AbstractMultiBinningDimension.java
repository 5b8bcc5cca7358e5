package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.utils.Iterables;

public abstract class AbstractMultiBinningDimension<Row, Column, Value, Bin> extends AbstractBinningDimension<Row, Column, Value, Bin> implements MultiBinningDimension<Row, Bin> {

    private MutableSingleSelection<SortedArrayFilter<Bin>> filterSelection = new SimpleSingleSelection<SortedArrayFilter<Bin>>();
    private DefaultSortedArrayFilter defaultSortedArrayFilter = new DefaultSortedArrayFilter();

    public AbstractMultiBinningDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                         FilteringCallback<Row> filteringCallback,
                                         MutableSelection<Row> selection, Operation operation) {
        super(dataFrame, filteringCallback, selection, operation);

        filterSelection.addSingleSelectionListener(new SingleSelectionListener<SortedArrayFilter<Bin>>() {
            public final void selectionChanged(SingleSelectionEvent<SortedArrayFilter<Bin>> event) {
                scheduleUpdateFilter();
            }
        });
    }

    @Override
    public int[] updateActiveIndices() {
        int[] indices = null;
        if (filterSelection != null && filterSelection.isActive()) {
            SortedArrayFilter<Bin> related = filterSelection.getSelected();
            indices = related.evaluate();
            return indices;
        } else {
            return super.updateActiveIndices();
        }
    }

    /**
     * Returns a default filter that falls back to the default, non-overridden filter. Similar to inactive filter.
     */
    public DefaultSortedArrayFilter getDefaultSortedArrayFilter() {
        return defaultSortedArrayFilter;
    }

    /**
     * Creates the simplest filter that filters a specific bin.
     */
    public SortedArrayFilter<Bin> createSortedArrayFilter(Bin bin) {
        return new BinSortedArrayFilter(bin);
    }

    public MutableSingleSelection<MultiBinningDimension.SortedArrayFilter<Bin>> getFilterSelection() {
        return filterSelection;
    }

    public abstract class AbstractSortedArrayFilter implements SortedArrayFilter<Bin> {
        public SortedArrayFilter<Bin> or(Iterable<SortedArrayFilter<Bin>> related) {
            return new OrSortedArrayFilter(this, related);
        }

        public SortedArrayFilter<Bin> or(SortedArrayFilter<Bin> r) {
            return new OrSortedArrayFilter(this, r);
        }

        public SortedArrayFilter<Bin> and(SortedArrayFilter<Bin> r) {
            return new AndSortedArrayFilter(this, r);
        }

        public SortedArrayFilter<Bin> and(Iterable<SortedArrayFilter<Bin>> related) {
            return new AndSortedArrayFilter(this, related);
        }
    }

    public class DefaultSortedArrayFilter extends AbstractSortedArrayFilter {
        public int[] evaluate() {
            return AbstractMultiBinningDimension.super.updateActiveIndices();
        }

        public String toString() {
            return "Default";
        }
    }

    public class BinSortedArrayFilter extends AbstractSortedArrayFilter {
        private Bin bin;

        public BinSortedArrayFilter(Bin bin) {
            this.bin = bin;
        }

        public int[] evaluate() {
            int[] values;
            if (!inverseFilter) {
                values = getIndex().get(bin);
                if (values != null) {
                    return values;
                } else {
                    return new int[0];
                }
            } else {
                values = getIndex().get(bin);
                if (values != null) {
                    return SortedArraySetOperations.diffSortedTIntArrays(dataFrame.getUnfilteredDataFrame().getRowCount(),
                            values);
                } else {
                    return null;
                }
            }
        }

        public String toString() {
            return bin.toString();
        }
    }

    public class OrSortedArrayFilter extends AbstractSortedArrayFilter {
        private SortedArrayFilter<Bin> first;
        private Iterable<MultiBinningDimension.SortedArrayFilter<Bin>> rest;

        public OrSortedArrayFilter(SortedArrayFilter<Bin> first, Iterable<MultiBinningDimension.SortedArrayFilter<Bin>> rest) {
            this.first = first;
            this.rest = rest;
        }

        public OrSortedArrayFilter(SortedArrayFilter<Bin> first, SortedArrayFilter<Bin>... rest) {
            this.first = first;
            this.rest = Iterables.forArray(rest);
        }

        public int[] evaluate() {
            assert first != null;
            if (!getInverseFilter()) {
                int[] values = first.evaluate();
                if (values != null) {
                    for (SortedArrayFilter<Bin> related : rest) {
                        int[] otherValues = related.evaluate();
                        if (otherValues != null) {
                            values = SortedArraySetOperations.unionSortedArrays(values, otherValues);
                        } else {
                            return null;
                        }
                    }
                    return values;
                } else {
                    return null;
                }
            } else {
                throw new UnsupportedOperationException("Not yet implemented");
            }
        }

        public String toString() {
            StringBuilder s = new StringBuilder("Or(");
            s.append(first);
            for (SortedArrayFilter<Bin> filter : rest)
                s.append(" ").append(filter);
            s.append(')');
            return s.toString();
        }
    }

    public class AndSortedArrayFilter extends AbstractSortedArrayFilter {
        private SortedArrayFilter<Bin> first;
        private Iterable<MultiBinningDimension.SortedArrayFilter<Bin>> rest;

        public AndSortedArrayFilter(SortedArrayFilter<Bin> first, Iterable<MultiBinningDimension.SortedArrayFilter<Bin>> rest) {
            this.first = first;
            this.rest = rest;
        }

        public AndSortedArrayFilter(SortedArrayFilter<Bin> first, SortedArrayFilter<Bin>... rest) {
            this.first = first;
            this.rest = Iterables.forArray(rest);
        }

        public int[] evaluate() {
            assert first != null;
            if (!getInverseFilter()) {
                int[] values = first.evaluate();
                for (SortedArrayFilter<Bin> related : rest) {
                    int[] otherValues = related.evaluate();
                    if (values != null) {
                        if (otherValues != null) {
                            values = SortedArraySetOperations.intersectSortedArrays(values, otherValues);
                        }
                    } else {
                        values = otherValues;
                    }
                }
                return values;
            } else {
                throw new UnsupportedOperationException("Not yet implemented");
            }
        }

        public String toString() {
            StringBuilder s = new StringBuilder("And(");
            s.append(first);
            for (SortedArrayFilter<Bin> filter : rest)
                s.append(" ").append(filter);
            s.append(')');
            return s.toString();
        }
    }
}
