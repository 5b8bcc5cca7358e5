package com.daltevex.molap.subset;

import com.daltevex.selection.MutableSelection;

public class DefaultDistributionDimension<Row, Column, Value, Bin> extends DefaultBinningDimension<Row, Column, Value, Bin> implements DistributionDimension<Row, Value, Bin> {
    private DistributionStrategy<Value, Bin> distributionStrategy;
    private Column column;

    public DefaultDistributionDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                                        Column column,
                                        FilteringCallback<Row> filteringCallback,
                                        MutableSelection<Row> selection,
                                        DistributionDimension.DistributionStrategy<Value, Bin> distributionStrategy) {
        super(dataFrame, column, filteringCallback, selection, null);
        this.column = column;
        setDistributionStrategy(distributionStrategy);
    }

    public void setDistributionStrategy(final DistributionStrategy<Value, Bin> distributionStrategy) {
        if (this.distributionStrategy != distributionStrategy) {
            this.distributionStrategy = distributionStrategy;
            setBinningStrategy(new SingleBinningStrategy<Row, Bin>() {
                public final boolean isBinnable(Row row) {
                    return distributionStrategy.isBinnable(dataFrame.getUnfilteredDataFrame().getValueAt(row, column));
                }

                public final Bin rowToBin(Row row) {
                    return distributionStrategy.valueToBin(dataFrame.getUnfilteredDataFrame().getValueAt(row, column));
                }
            });
        }
    }

    public DistributionStrategy<Value, Bin> getDistributionStrategy() {
        return distributionStrategy;
    }

    // Bin bounds and the value range are taken from the distribution strategy.
    public double getBinStartValue(Bin bin) {
        return getDistributionStrategy().getBinStartValue(bin);
    }

    public double getBinEndValue(Bin bin) {
        return getDistributionStrategy().getBinEndValue(bin);
    }

    public double getMinValue() {
        return getDistributionStrategy().getMinValue();
    }

    public double getMaxValue() {
        return getDistributionStrategy().getMaxValue();
    }
}
