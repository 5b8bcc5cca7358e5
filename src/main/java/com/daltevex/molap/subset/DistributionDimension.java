package com.daltevex.molap.subset;

/**
 * Distribution filter operates on columnar values and bin them for creating
 * histograms.
 *
 * @param <Row> abstract type of the row
 * @param <Value>  data type of the column values
 * @param <Bin>     bin type used for partitioning
 */
public interface DistributionDimension<Row, Value, Bin> extends SingleBinningDimension<Row, Bin> {

    public void setDistributionStrategy(DistributionStrategy<Value, Bin> distributionStrategy);

    public DistributionStrategy<Value, Bin> getDistributionStrategy();

    public double getBinStartValue(Bin bin);

    public double getBinEndValue(Bin bin);

    public double getMinValue();

    public double getMaxValue();

    /**
     * Maps column values to bins and gives each bin's numeric start and end, so histograms can be
     * drawn between getMinValue and getMaxValue.
     */
    public interface DistributionStrategy<Value, Bin> {

        public double getBinStartValue(Bin bin);

        public double getBinEndValue(Bin bin);

        public double getMinValue();

        public double getMaxValue();

        public boolean isBinnable(Value value);

        public Bin valueToBin(Value value);

    }
}
