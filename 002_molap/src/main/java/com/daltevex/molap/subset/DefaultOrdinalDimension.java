package com.daltevex.molap.subset;

import com.daltevex.molap.series.Series;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.util.Date;

public class DefaultOrdinalDimension<Row, Column, Value> extends AbstractDimension<Row> implements OrdinalDimension<Row, Column, Value> {

    // Parameters
    private SubsetDataFrame<Row, Column, Value> dataFrame;
    private final Column column;
    private final FilteringCallback<Row> filteringCallback;

    // State
    private int[] activeIndices;
    private Value from = null;
    private Value to = null;

    public DefaultOrdinalDimension(SubsetDataFrame<Row, Column, Value> dataFrame, final Column column, FilteringCallback<Row> filteringCallback) {
        this.dataFrame = dataFrame;
        this.column = column;
        this.filteringCallback = filteringCallback;
        updateActiveIndices();
    }

    @Override
    public String getName() {
        return column.toString();
    }

    @Override
    public int[] getActiveIndices() {
        return activeIndices;
    }

    @Override
    public boolean isReducable() {
        return false;
    }

    @Override
    public void reduce(int[] otherActiveIndices) {
    }

    @Override
    public void markDirty() {
    }

    @Override
    public void materializeIndex() {
    }

    @Override
    public Value getFrom() {
        return from;
    }

    @Override
    public Value getTo() {
        return to;
    }

    @Override
    public void filterRange(Value from, Value to) {
        this.from = from;
        this.to = to;

        scheduleUpdateFilter();
    }

    @Override
    public boolean isActive() {
        return from == null && to == null;
    }

    @Override
    public void filterAll() {
        from = null;
        to = null;
        scheduleUpdateFilter();
    }

    @Override
    public Value getValue(Row row) {
        return (Value) dataFrame.getValueAt(row, column);
    }

    @Override
    protected synchronized void updateFilter() {
        final int[] previousIndices = activeIndices;
        final int[] currentIndices = updateActiveIndices();

        filteringCallback.filteringChanged(new FilteringEvent<Row>(
                this,
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    @Override
                    public int[] get() {
                        return dataFrame.computeFiltered(previousIndices, currentIndices);
                    }
                }),
                new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    @Override
                    public int[] get() {
                        return dataFrame.computeUnfiltered(previousIndices, currentIndices);
                    }
                })
        ));
    }

    public int[] updateActiveIndices() {
        if ((from != null) && (to != null)) {
            final Series<Row, Value> series = (Series<Row, Value>) dataFrame.getUnfilteredDataFrame().getColumn(column);
            final TIntList indices = new TIntArrayList();
            for (Row row : series.keys()) {
                int i = series.getAddress(row);

                Value value = series.get(row);

                if (value != null) {
                    if (value instanceof Number) {
                        final double number = ((Number) value).doubleValue();
                        double from = ((Number) this.from).doubleValue();
                        double to = ((Number) this.to).doubleValue();
                        if (from <= to) {
                            if (number >= from && number <= to) {
                                indices.add(i);
                            }
                        } else {
                            if ((number > from) || (number < to)) {
                                indices.add(i);
                            }
                        }
                    } else if (value instanceof Date) {
                        Date date = (Date) value;
                        if (this.from instanceof Date && this.to instanceof Date) {
                            Date from = (Date) this.from;
                            Date to = (Date) this.to;
                            if (to.after(from)) {
                                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                                    indices.add(i);
                                }
                            } else {
                                if ((date.compareTo(from) > 0) || (date.compareTo(to) < 0)) {
                                    indices.add(i);
                                }
                            }
                        } else if (this.from instanceof Number && this.to instanceof Number) {
                            double from = ((Number) this.from).doubleValue();
                            double to = ((Number) this.to).doubleValue();
                            if (from <= to) {
                                if (Double.compare(date.getTime(), from) >= 0 && Double.compare(date.getTime(), to) <= 0) {
                                    indices.add(i);
                                }
                            } else {
                                if ((Double.compare(date.getTime(), from) > 0) || (Double.compare(date.getTime(), to) < 0)) {
                                    indices.add(i);
                                }
                            }
                        }
                    } else if (value instanceof Comparable) {
                        try {
                            Comparable<Value> comparable = (Comparable<Value>) value;
                            final Comparable<Value> from = (Comparable<Value>) this.from;
                            if (from.compareTo((Value) to) <= 0) {
                                if (comparable.compareTo((Value) this.from) >= 0 && comparable.compareTo((Value) to) <= 0) {
                                    indices.add(i);
                                }
                            } else {
                                if ((comparable.compareTo((Value) this.from) > 0) || (comparable.compareTo((Value) to) < 0)) {
                                    indices.add(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            activeIndices = indices.toArray();
        } else {
            activeIndices = null;
        }

        return activeIndices;
    }

}
