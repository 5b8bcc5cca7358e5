package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;

public class DefaultCategoricalDimension<Row, Column, Value> extends DefaultBinningDimension<Row, Column, Value, Value> {
    public DefaultCategoricalDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                       Column column, FilteringCallback<Row> filteringCallback, MutableSelection<Row> selection) {
        super(dataFrame, column, filteringCallback, selection, null);
        setBinningStrategy(new CategoricalBinningStrategy<Row, Column, Value>(dataFrame, column));
    }

    final class CategoricalBinningStrategy<Row, Column, Value> implements SingleBinningStrategy<Row, Value> {
        private final SubsetDataFrame<Row, Column, Value> dataFrame;
        private final Column column;

        public CategoricalBinningStrategy(SubsetDataFrame<Row, Column, Value> dataFrame, Column column) {
            this.dataFrame = dataFrame;
            this.column = column;
        }

        public final boolean isBinnable(Row row) {
            return true;
        }

        public final Value rowToBin(Row row) {
            return dataFrame.getUnfilteredDataFrame().getValueAt(row, column);
        }
    }
}
