/*
 * Summarises the numeric columns of another frame as two rows, Min and Max, over that frame's
 * columns. A constructor can fix either row, and that value is then returned for every column.
 * Otherwise the column is scanned again on each call.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

public class MinMaxDataFrame<C> extends AbstractDataFrame<MinMaxDataFrame.Row, C, Number> {
    public enum Row { Min, Max }

    private final UniqueIndex<Row> rowIndex = new DefaultUniqueIndex<>(Row.values());
    private NumberDataFrame<Object, C> dataFrame;
    private Number min;
    private Number max;

    public MinMaxDataFrame(NumberDataFrame<?, C> dataFrame) {
        // Row keys are only passed back to the same frame, so its row type is not needed here.
        this.dataFrame = (NumberDataFrame<Object, C>) dataFrame;
        min = null;
        max = null;
    }

    public MinMaxDataFrame(NumberDataFrame<?, C> dataFrame, Number min, Number max) {
        this.dataFrame = (NumberDataFrame<Object, C>) dataFrame;
        this.min = min;
        this.max = max;
    }

    @Override
    public Class getRowClass(Row rowKey) {
        return Number.class;
    }

    @Override
    public Class getColumnClass(C columnKey) {
        return Number.class;
    }

    @Override
    public Number getValueAt(Row rowKey, C columnKey) {
        if (rowKey == Row.Min && min != null) {
            return min;
        }
        if (rowKey == Row.Max && max != null) {
            return max;
        }

        // Null cells are skipped, and a column with no values gives null. Both extremes are
        // computed even when only one is asked for. From the second value on the result is a
        // Double, e.g. Integers 3, null, 7 give Min 3.0 and Max 7.0, while a single value keeps
        // its own type.
        Number min = null;
        Number max = null;
        for (Object r : dataFrame.rows()) {
            Number value = dataFrame.getValueAt(r, columnKey);
            if (value == null) {
                continue;
            }

            if (min != null) {
                min = Math.min(min.doubleValue(), value.doubleValue());
            } else {
                min = value;
            }

            if (max != null) {
                max = Math.max(max.doubleValue(), value.doubleValue());
            } else {
                max = value;
            }
        }

        switch (rowKey) {
            case Min:
                return min;
            case Max:
                return max;
            default:
                return null;
        }
    }

    @Override
    public Series<C, ?> getRow(Row rowKey) {
        return null;
    }

    @Override
    public UniqueIndex<Row> getRowIndex() {
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return dataFrame.getColumnIndex();
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }
}
