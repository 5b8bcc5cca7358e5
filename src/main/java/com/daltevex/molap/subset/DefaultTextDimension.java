/*
 * Bins rows by the lower-case words of one or more text columns and adds two text filters on top
 * of the multi-binning index. filterStartWith takes, for each prefix, the union of token bins
 * starting with it and intersects those unions across prefixes. filterContains passes every token
 * containing any of the given substrings to an exact filter.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;
import com.daltevex.utils.IndexedNavigableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Dimension that display the tokens of a single or multiple columns.
 *
 * DefaultTextDimension bins rows by the words found in the text of the given columns.
 *
 * @param <Row>       row type parameter
 * @param <Column>    column type parameter
 */
public class DefaultTextDimension<Row, Column, Value> extends DefaultMultiBinningDimension<Row, Column, Value, Value> {

    public DefaultTextDimension(SubsetDataFrame<Row, Column, Value> dataFrame, FilteringCallback<Row> filteringCallback, MutableSelection<Row> filterSelection, Column[] columns) {
        super(dataFrame, filteringCallback, filterSelection, null, false, columns);
        // TokenBinningStrategy is an inner class that needs this, so it cannot be built inside the
        // super call. Installing it afterwards lets setBinningStrategy run its full reset as the
        // strategy changes from null.
        setBinningStrategy(new TokenBinningStrategy<Row, Column, Value>(dataFrame, columns));
    }

    public void filterStartWith(final Value... values) {
        // One OR-filter per prefix is ANDed onto the default filter: prefixes "da" and "ma" with
        // tokens "data", "day" and "map" give (data OR day) AND map.
        SortedArrayFilter selectedFilter = getDefaultSortedArrayFilter();
        for (Value value : values) {
            // the tokens are lower case
            value = (Value) value.toString().toLowerCase();
            SortedArrayFilter or = null;
            if (getIndex() instanceof IndexedNavigableMap) {
                IndexedNavigableMap index = (IndexedNavigableMap) getIndex();
                // Under character-by-character string ordering, this range covers the keys
                // starting with the prefix, so "ab" reaches "ab", "abc" and "abz".
                SortedMap subMap = index.subMap(value.toString(), value.toString() + '\uFFFF');
                if (subMap.size() > 0) {
                    for (Object foundValue : subMap.keySet()) {
                        if (or == null) {
                            or = createSortedArrayFilter((Value) foundValue);
                        } else {
                            or = or.or(createSortedArrayFilter((Value) foundValue));
                        }
                    }
                } else {
                    // If a prefix matches no token, the selection becomes a filter on that prefix
                    // alone, and the return drops the other prefixes.
                    getFilterSelection().setSelected(createSortedArrayFilter(value));
                    return;
                }
            } else {
                // Used when the index is not an IndexedNavigableMap: a linear startsWith scan over
                // all bins finds the matches.
                boolean found = false;
                Iterable<Value> bins = getBins();
                for (Object binValue : bins) {
                    if (binValue.toString().startsWith(value.toString())) {
                        found = true;
                        if (or == null) {
                            or = createSortedArrayFilter((Value) binValue);
                        } else {
                            or = or.or(createSortedArrayFilter((Value) binValue));
                        }
                    }
                }
                if (!found) {
                    // no matching results
                    getFilterSelection().setSelected(createSortedArrayFilter(value));
                    return;
                }
            }
            if (or != null) {
                selectedFilter = selectedFilter.and(or);
            }
        }
        getFilterSelection().setSelected(selectedFilter);
    }

    public void filterContains(Value... values) {
        final List<Object> filteredList = new ArrayList<Object>();
        // The break adds each bin at most once, even when several substrings match it.
        for (Object binValue : getBins()) {
            for (Value value : values) {
                // the tokens are lower case
                value = (Value) value.toString().toLowerCase();
                if (binValue.toString().contains(value.toString())) {
                    filteredList.add(binValue);
                    break;
                }
            }
        }
        filterExactIterable((List) filteredList);
    }

    /**
     * This class splits strings into lower-case words using whitespaces, dashes and semicolons and takes the words as bins.
     * Note that each row may have many such bins.
     */
    private final class TokenBinningStrategy<R, C, V> implements MultiBinningDimension.MultiBinningStrategy<R, V> {

        private final SubsetDataFrame<R, C, V> dataFrame;
        private final C[] columns;

        /**
         * Constructor.
         *
         * @param dataFrame bound data frame
         */
        public TokenBinningStrategy(SubsetDataFrame<R, C, V> dataFrame, C... columns) {
            this.dataFrame = dataFrame;
            this.columns = columns;
        }

        /**
         * Any non-null cell makes the row binnable, even a blank one that later yields no token.
         */
        public final boolean isBinnable(R row) {
            for (C column : columns) {
                if (dataFrame.getUnfilteredDataFrame().getValueAt(row, column) != null) {
                    return true;
                }
            }
            return false;
        }

        public final V[] rowToBins(R row) {
            List<V> list = new ArrayList<>();
            for (C column : columns) {
                Object value = dataFrame.getUnfilteredDataFrame().getValueAt(row, column);
                if (value != null) {
                    String string = value.toString().trim();
                    if (string.length() > 0) {
                        // Splits on runs of dashes, whitespace and semicolons, so "Red-Blue;
                        // green" gives "red", "blue" and "green". A repeated word adds a repeated
                        // position, which materializeIndex collapses.
                        for (String token : string.toLowerCase().split("[-\\s;]+")) {
                            list.add((V) token);
                        }
                    }
                }
            }
            return (V[]) list.toArray();
        }
    }
}
