package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;
import com.daltevex.utils.IndexedNavigableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * DefaultTextDimension bins rows by the words found in the text of the given columns.
 *
 * @param <Row>       row type parameter
 * @param <Column>    column type parameter
 */
public class DefaultTextDimension<Row, Column, Value> extends DefaultMultiBinningDimension<Row, Column, Value, Value> {

    public DefaultTextDimension(SubsetDataFrame<Row, Column, Value> dataFrame, FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection, final Column[] columns) {
        super(dataFrame, filteringCallback, selection, null, columns);

        final TextBinningStrategy<Row, Column, Value> binningStrategy = new TextBinningStrategy<Row, Column, Value>(dataFrame, columns);
        setBinningStrategy(binningStrategy);
    }

    public void filterStartWith(Value... bins) {
        SortedArrayFilter sortedArrayFilter = getDefaultSortedArrayFilter();
        for (Value value : bins) {
            SortedArrayFilter filter = null;

            if (getIndex() instanceof IndexedNavigableMap) {
                SortedMap<String, Object> subMap = ((IndexedNavigableMap<String, Object>) (Object) getIndex()).subMap(value.toString(), value.toString() + Character.MAX_VALUE);
                if (subMap.size() <= 0) {
                    getFilterSelection().setSelected(createSortedArrayFilter(value));
                    return;
                }
                else {
                    for (String bin : subMap.keySet()) {
                        if (filter == null) {
                            filter = createSortedArrayFilter((Value) bin);
                        } else {
                            filter = filter.or(createSortedArrayFilter((Value) bin));
                        }
                    }
                }
            } else {
                boolean matched = false;
                for (Value bin : getBins()) {
                    if (bin.toString().startsWith(value.toString())) {
                        matched = true;
                        if (filter == null) {
                            filter = createSortedArrayFilter(bin);
                        } else {
                            filter = filter.or(createSortedArrayFilter(bin));
                        }
                    }
                }

                if (!matched) {
                    getFilterSelection().setSelected(createSortedArrayFilter(value));
                    return;
                }
            }

            if (filter != null) {
                sortedArrayFilter = sortedArrayFilter.and(filter);
            }
        }

        getFilterSelection().setSelected(sortedArrayFilter);
    }


    public void filterContains(Value... bins) {
        List<Value> list = new ArrayList<Value>();

        for (Value bin : getBins()) {
            for (Value value : bins) {
                if (bin.toString().contains(value.toString())) {
                    list.add(bin);
                    break;
                }
            }
        }

        filterExact(list);
    }

    /**
     * This class splits strings into lower-case words using whitespaces, dashes and semicolons and takes the words as bins.
     * Note that each row may have many such bins.
     */
    final class TextBinningStrategy<Row, Column, Value> implements MultiBinningStrategy<Row, Value> {

        private final SubsetDataFrame<Row, Column, Value> dataFrame;
        private final Column[] columns;

        /**
         * Constructor.
         *
         * @param dataFrame bound data frame
         */
        public TextBinningStrategy(SubsetDataFrame<Row, Column, Value> dataFrame, final Column... columns) {
            this.dataFrame = dataFrame;
            this.columns = columns;
        }

        @Override
        public final boolean isBinnable(final Row row) {
            for (Column column : columns) {
                Object value = this.dataFrame.getUnfilteredDataFrame().getValueAt(row, column);
                if (value != null) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public final Value[] rowToBins(Row row) {
            List<Object> bins = new ArrayList<Object>();
            for (Column column : columns) {
                Object value = this.dataFrame.getUnfilteredDataFrame().getValueAt(row, column);
                if (value != null) {
                    String s = value.toString().trim();
                    if (s.length() > 0) {
                        for (String bin: s.toLowerCase().split("[-\\s;]+")) {
                            bins.add(bin);
                        }
                    }
                }
            }

            return (Value[]) bins.toArray();
        }
    }
}
