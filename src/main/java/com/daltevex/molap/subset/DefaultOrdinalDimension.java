/*
 * Filters rows by a range on a single column, without bins. filterRange stores the two bounds and
 * schedules an update; updateFilter then recomputes the in-range row positions and hands the
 * filtering callback differences against the previous positions, computed through suppliers.
 * Reduction, dirty marking and index building do nothing, so this dimension never reacts to the
 * other dimensions. Numbers, dates and other Comparable values are compared against the bounds,
 * and a range whose start lies after its end selects the values outside it.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.colection.Lists;
import com.daltevex.molap.series.Series;

import gnu.trove.list.TIntList;

import java.util.Date;

public class DefaultOrdinalDimension<Row, Column, Value> extends AbstractDimension<Row> implements OrdinalDimension<Row, Column, Value> {

    // Parameters
    private SubsetDataFrame<Row, Column, Value> dataFrame;
    private final Column column;
    private final FilteringCallback<Row> filteringCallback;
    // State
    private int[] activeIndices;
    /**
     * Both null means no filter; filterAll sets them back to null.
     */
    private Value from = null;
    private Value to = null;

    public DefaultOrdinalDimension(SubsetDataFrame<Row, Column, Value> dataFrame, Column column, FilteringCallback<Row> filteringCallback) {
        this.dataFrame = dataFrame;
        this.column = column;
        this.filteringCallback = filteringCallback;

        // With no bounds yet, this sets activeIndices to null.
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
    public void reduce(int[] activeIndices) {
        // Ignore
    }

    @Override
    public void markDirty() {
        // Ignore
    }

    @Override
    public void materializeIndex() {
        // Ignore
    }

    public Value getFrom() {
        return from;
    }

    public Value getTo() {
        return to;
    }

    public void filterRange(Value from, Value to) {
        this.from = from;
        this.to = to;
        scheduleUpdateFilter();
    }

    @Override
    public boolean isActive() {
        // Active as soon as either bound is set.
        if (this.from == null && this.to == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void filterAll() {
        this.from = null;
        this.to = null;
        scheduleUpdateFilter();
    }

    public Value getValue(Row row) {
        return dataFrame.getValueAt(row, column);
    }

    @Override
    protected synchronized void updateFilter() {
        // Read before updateActiveIndices overwrites the field. The two suppliers capture both
        // arrays and compute the filtered and unfiltered differences on request.
        final int[] previousActiveIndices = activeIndices;
        int[] currentActiveIndices = updateActiveIndices();

        filteringCallback.filteringChanged(new FilteringEvent<>(this,
                new IndicesIterable<>(this.dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    public int[] get() {
                        return DefaultOrdinalDimension.this.dataFrame.computeFiltered(previousActiveIndices, currentActiveIndices);
                    }
                }),
                new IndicesIterable<>(this.dataFrame.getUnfilteredDataFrame(), new IndicesSupplier() {
                    public int[] get() {
                        return DefaultOrdinalDimension.this.dataFrame.computeUnfiltered(previousActiveIndices, currentActiveIndices);
                    }
                })));
    }

    /**
     * Both bounds must be non-null to filter. Each non-null cell is matched by its type and its
     * column address collected; null cells and cells matching no branch are left out.
     */
    public int[] updateActiveIndices() {
        if (from == null || to == null) {
            // Filter displays everything
            activeIndices = null;
        } else {
            // There is an active filter
            final Series<Row, Value> column = dataFrame.getUnfilteredDataFrame().getColumn(this.column);
            TIntList list = Lists.createTIntArrayList();

            for (Row row : column.keys()) {
                int index = column.getAddress(row);
                Object value;
                if ((value = column.get(row)) != null) {
                    // Numeric cells need numeric bounds, since both bounds are cast to Number.
                    // With from 5 and to 10, values 5 through 10 pass. With from 10 and to 5, only
                    // values above 10 or below 5 pass, so both bounds are excluded.
                    if (value instanceof Number) {
                        double doubleValue = ((Number) value).doubleValue();
                        double from = ((Number) this.from).doubleValue();
                        double to = ((Number) this.to).doubleValue();

                        if (from <= to) {
                            // Normal way
                            if (doubleValue >= from && doubleValue <= to) {
                                list.add(index);
                            }
                        } else {
                            // Inverted
                            if (doubleValue > from || doubleValue < to) {
                                list.add(index);
                            }
                        }
                    } else if (value instanceof Date) {
                        Date date = (Date) value;

                        if (this.from instanceof Date && this.to instanceof Date) {
                            // Range values are dates
                            Date from = (Date) this.from;
                            Date to = (Date) this.to;

                            // Equal bounds count as the normal case and keep just that instant.
                            if (!to.before(from)) {
                                // Normal way
                                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                                    list.add(index);
                                }
                            } else {
                                // Inverted
                                if (date.compareTo(from) > 0 || date.compareTo(to) < 0) {
                                    list.add(index);
                                }
                            }
                        } else if (this.from instanceof Number && this.to instanceof Number) {
                            // Range values are numbers
                            double from = ((Number) this.from).doubleValue();
                            double to = ((Number) this.to).doubleValue();

                            if (from <= to) {
                                // Normal way
                                if (Double.compare(date.getTime(), from) >= 0 && Double.compare(date.getTime(), to) <= 0) {
                                    list.add(index);
                                }
                            } else {
                                // Inverted
                                if (Double.compare(date.getTime(), from) > 0 || Double.compare(date.getTime(), to) < 0) {
                                    list.add(index);
                                }
                            }
                        }
                    } else if (value instanceof Comparable) {
                        try {
                            Comparable comparable = (Comparable) value;

                            Comparable from = (Comparable) this.from;
                            Comparable to = (Comparable) this.to;

                            if (from.compareTo(to) <= 0) {
                                // Normal way
                                if (comparable.compareTo(this.from) >= 0 && comparable.compareTo(this.to) <= 0) {
                                    list.add(index);
                                }
                            } else {
                                // Inverted
                                if (comparable.compareTo(this.from) > 0 || comparable.compareTo(this.to) < 0) {
                                    list.add(index);
                                }
                            }
                        } catch (Exception e) {
                            // Ignore
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Positions follow the iteration order of column.keys().
            this.activeIndices = list.toArray();

        }
        return activeIndices;
    }


}
