/*
 * Gives a numeric view of another frame that also acts as a matrix. Only columns whose declared
 * class counts as numeric are kept. Any cell that is not a Number reads as null, or as NaN through
 * getDouble. Writes pass through only when the wrapped frame is mutable, and the scalar operations
 * wrap this view in an OpMatrix with the given element function.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.dataframe.matrix.Matrix;
import com.daltevex.molap.dataframe.matrix.OpMatrix;
import com.daltevex.molap.dataframe.matrix.vector.ColumnVector;
import com.daltevex.molap.dataframe.matrix.vector.RowVector;
import com.daltevex.molap.dataframe.matrix.vector.Vector;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.List;

public class NumberDataFrame<R, C> extends AbstractMutableDataFrame<R, C, Number> implements Matrix<R, C> {
    private DataFrame<R, C, ?> dataFrame;
    private UniqueIndex<C> columnIndex = null;

    public NumberDataFrame(DataFrame<R, C, ?> dataFrame) {
        this.dataFrame = dataFrame;
    }

    @Override
    public void setValueAt(R rowKey, C columnKey, Number value) {
        // Against a read-only frame the write is silently ignored.
        if (dataFrame instanceof MutableDataFrame) {
            ((MutableDataFrame) dataFrame).setValueAt(rowKey, columnKey, value);
        }
    }

    @Override
    public Class getRowClass(R rowKey) {
        return Number.class;
    }

    @Override
    public Class getColumnClass(C columnKey) {
        return Number.class;
    }

    @Override
    public Number getValueAt(R rowKey, C columnKey) {
        Object obj = dataFrame.getValueAt(rowKey, columnKey);
        if (obj instanceof Number) {
            return (Number) obj;
        } else {
            return null;
        }
    }

    @Override
    public Series<C, ?> getRow(R rowKey) {
        return null;
    }

    /**
     * Returns <code>true</code> if the value at <code>rowKey, columnKey</code> is available.
     */
    @Override
    public boolean isAvailable(R rowKey, C columnKey) {
        Number value = getValueAt(rowKey, columnKey);
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the value at <code>rowKey, columnKey</code> as a double.
     */
    @Override
    public double getDouble(R rowKey, C columnKey) {
        // Reads the wrapped frame directly, so null and non-numeric cells both become NaN.
        Object obj = dataFrame.getValueAt(rowKey, columnKey);
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else {
            return Double.NaN;
        }
    }

    @Override
    public Vector<C> getRowVector(R rowKey) {
        return new RowVector<>(this, rowKey);
    }

    @Override
    public Vector<R> getColumnVector(C columnKey) {
        return new ColumnVector<>(this, columnKey);
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        return dataFrame.getRowIndex();
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        // Built once on first use, keeping the wrapped frame's column order.
        if (columnIndex == null) {
            List<C> columns = new ArrayList<>();
            for (C c : dataFrame.columns()) {
                Class columnClass = dataFrame.getColumnClass(c);
                if (isNumericType(columnClass)) {
                    columns.add(c);
                }
            }
            columnIndex = new DefaultUniqueIndex<>(columns);
        }
        return columnIndex;
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    public boolean isAssignableFrom(Class superType, Class fromType) {
        // Checks only the type itself and its direct superclass, e.g. Integer passes for Number
        // but a class two levels below Number does not.
        if (fromType != null && (superType == fromType || superType == fromType.getSuperclass())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNumericType(Class type) {
        // Boxed types pass through isAssignableFrom; among primitives only double, int, float,
        // short and long count.
        if (type != null && (isAssignableFrom(Number.class , type)
                || type == double.class
                || type == int.class
                || type == float.class
                || type == short.class
                || type == long.class )) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Matrix<R, C> scalarPlus(double s) {
        return new OpMatrix<>(this, (x) -> x + s);
    }

    @Override
    public Matrix<R, C> scalarMult(double s) {
        return new OpMatrix<>(this, (x) -> x * s);
    }

    @Override
    public Matrix<R, C> scalarDivide(double s) {
        return new OpMatrix<>(this, (x) -> x / s);
    }
}
