/*
 * Uses each row's raw value in the given column as its bin, so every row is binnable and each
 * distinct value is a bin. The superclass receives no strategy, which makes its own strategy
 * switch a no-op, and the categorical strategy is installed right after.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;

public class DefaultCategoricalDimension<Row, Column, Value> extends DefaultBinningDimension<Row, Column, Value, Value> {


    public DefaultCategoricalDimension(final SubsetDataFrame<Row, Column, Value> dataFrame, final Column column, final FilteringCallback<Row> filteringCallback, final MutableSelection<Row> selection) {
        super(dataFrame, column, filteringCallback, selection, null);
        setBinningStrategy(new CategoricalBinningStrategy<Row, Column, Value>(dataFrame, column));
    }

    /**
     * The class's own type parameters shadow the outer ones, and it reads values only through the
     * data frame passed to it.
     */
    private final class CategoricalBinningStrategy<Row, Column, Value> implements SingleBinningStrategy<Row, Value> {

        private final SubsetDataFrame<Row, Column, Value> dataFrame;
        private final Column column;

        public CategoricalBinningStrategy(final SubsetDataFrame<Row, Column, Value> dataFrame, final Column column) {
            this.dataFrame = dataFrame;
            this.column = column;
        }

        @Override
        public final boolean isBinnable(final Row aRow) {
            return true;
        }

        @Override
        public final Value rowToBin(final Row aRow) {
            return dataFrame.getUnfilteredDataFrame().getValueAt(aRow, column);
        }
    }
}
