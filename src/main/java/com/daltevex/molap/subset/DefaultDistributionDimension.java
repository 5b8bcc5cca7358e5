/*
 * Bins rows by passing each row's column value to a distribution strategy. That strategy decides
 * whether the value is binnable, which bin it falls in, and the numeric bounds of each bin and of
 * the whole range. Each distribution strategy is wrapped in a single-bin strategy handed to the
 * superclass, so indexing, reduction and selection counting work on these bins unchanged.
 */
package com.daltevex.molap.subset;

import com.daltevex.common.selection.MutableSelection;

public class DefaultDistributionDimension<Row, Column, Value, Bin> extends DefaultBinningDimension<Row, Column, Value, Bin> implements DistributionDimension<Row, Value, Bin> {
    private DistributionStrategy<Value, Bin> distributionStrategy;
    private Column column;

    public DefaultDistributionDimension(final SubsetDataFrame<Row, Column, Value> dataFrame, final Column column, final FilteringCallback<Row> filteringCallback, final MutableSelection<Row> selection, final DistributionStrategy<Value, Bin> distributionStrategy) {
        // A null strategy here leaves the superclass untouched until setDistributionStrategy
        // installs the real one below.
        super(dataFrame, column, filteringCallback, selection, null);

        // The wrapper built in setDistributionStrategy reads this field whenever it bins a row.
        this.column = column;
        setDistributionStrategy(distributionStrategy);
    }

    @Override
    public void setDistributionStrategy(final DistributionStrategy<Value, Bin> distributionStrategy) {
        // The check is by identity: setting the same instance again keeps the current wrapper and
        // fires no reset.
        if (this.distributionStrategy != distributionStrategy) {
            this.distributionStrategy = distributionStrategy;

            // The wrapper uses the strategy passed as the parameter, and is replaced whenever a
            // different strategy is set.
            setBinningStrategy(new SingleBinningStrategy<Row, Bin>() {
                @Override
                public final boolean isBinnable(final Row aRow) {
                    return distributionStrategy.isBinnable(dataFrame.getUnfilteredDataFrame().getValueAt(aRow, column));
                }

                @Override
                public final Bin rowToBin(final Row aRow) {
                    return distributionStrategy.valueToBin(dataFrame.getUnfilteredDataFrame().getValueAt(aRow, column));
                }
            });
        }
    }

    @Override
    public DistributionStrategy<Value, Bin> getDistributionStrategy() {
        return distributionStrategy;
    }

    @Override
    // Bin bounds and the value range are taken from the distribution strategy.
    public double getBinStartValue(final Bin aBin) {
        // These methods read the current strategy on every call, so they follow a change made
        // through setDistributionStrategy.
        return getDistributionStrategy().getBinStartValue(aBin);
    }

    @Override
    public double getBinEndValue(final Bin aBin) {
        return getDistributionStrategy().getBinEndValue(aBin);
    }

    @Override
    public double getMinValue() {
        return getDistributionStrategy().getMinValue();
    }

    @Override
    public double getMaxValue() {
        return getDistributionStrategy().getMaxValue();
    }
}
