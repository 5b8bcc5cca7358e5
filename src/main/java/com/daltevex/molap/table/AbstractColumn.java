/*
 * Builds derived numeric columns without copying data: each arithmetic method wraps the receiver
 * together with a constant or a second column and one of five shared operations. The wrapper
 * recomputes its value on every getValueAt call by reading the columns it wraps. Wrappers extend
 * this class, so calls chain into a tree; for example a.add(b).multiply(2) yields a scalar wrapper
 * around a binary wrapper. Names are built by the operation from the operand names, while row
 * count and rows always come from the left-hand operand.
 */
package com.daltevex.molap.table;

/**
 * Column operations.
 */
public abstract class AbstractColumn implements Column {

    @Override
    public Column add(double value) {
        // The double is boxed to a Double when stored, so the derived name shows it in Double
        // form; for example, a column named price plus 1 becomes price+1.0.
        return new ScalarColumn(this, value, ADD);
    }

    @Override
    public Column add(Column column) {
        // Values of the two columns are paired by row index, and the result takes its row count
        // from this column only, so the argument must have at least as many rows.
        return new BinaryColumn(this, column, ADD);
    }

    @Override
    public Column subtract(double value) {
        return new ScalarColumn(this, value, SUBTRACT);
    }

    @Override
    public Column substract(Column column) {
        return new BinaryColumn(this, column, SUBTRACT);
    }

    @Override
    public Column multiply(double value) {
        return new ScalarColumn(this, value, MULTIPLY);
    }

    @Override
    public Column multiply(Column column) {
        return new BinaryColumn(this, column, MULTIPLY);
    }

    @Override
    public Column divide(double value) {
        return new ScalarColumn(this, value, DIVIDE);
    }

    @Override
    public Column divide(Column column) {
        return new BinaryColumn(this, column, DIVIDE);
    }

    @Override
    public Column pow(double value) {
        return new ScalarColumn(this, value, POW);
    }

    @Override
    public Column pow(Column column) {
        return new BinaryColumn(this, column, POW);
    }

    /**
     * Strategy shared by the scalar and binary wrappers: it supplies the derived name, the
     * declared result type and the per-row arithmetic.
     */
    private interface Operation {

        public String combineNames(String name, Object otherName);

        public Class getType();

        public Object compute(Object value, Object otherValue);

    }

    /**
     * Fixes the declared result type at construction; every operation below declares Double
     * whatever the operand types are.
     */
    private abstract static class AbstractOperation implements Operation {

        private final Class type;

        protected AbstractOperation(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }

    }

    /**
     * Every operation returns null when either operand is null or not a Number, so gaps in the
     * data carry through instead of throwing; numbers are widened to double, so long values beyond
     * 2^53 lose precision.
     */
    private static final Operation ADD = new AbstractOperation(Double.class) {

        @Override
        public final String combineNames(String name, Object otherName) {
            return name + "+" + otherName;
        }

        @Override
        public final Object compute(Object value, Object otherValue) {
            if (value == null || otherValue == null || !(value instanceof Number) || !(otherValue instanceof Number)) {
                return null;
            }
            return ((Number) value).doubleValue() + ((Number) otherValue).doubleValue();
        }

    };

    private static final Operation SUBTRACT = new AbstractOperation(Double.class) {

        @Override
        public final String combineNames(String name, Object otherName) {
            return name + "-" + otherName;
        }

        @Override
        public final Object compute(Object value, Object otherValue) {
            if (value == null || otherValue == null || !(value instanceof Number) || !(otherValue instanceof Number)) {
                return null;
            }
            return ((Number) value).doubleValue() - ((Number) otherValue).doubleValue();
        }

    };

    private static final Operation MULTIPLY = new AbstractOperation(Double.class) {

        @Override
        public final String combineNames(String name, Object otherName) {
            return name + "*" + otherName;
        }

        @Override
        public final Object compute(Object value, Object otherValue) {
            if (value == null || otherValue == null || !(value instanceof Number) || !(otherValue instanceof Number)) {
                return null;
            }
            return ((Number) value).doubleValue() * ((Number) otherValue).doubleValue();
        }

    };

    /**
     * Uses double division, so dividing by zero yields Infinity, or NaN for 0/0, rather than an
     * exception.
     */
    private static final Operation DIVIDE = new AbstractOperation(Double.class) {

        @Override
        public final String combineNames(String name, Object otherName) {
            return name + "/" + otherName;
        }

        @Override
        public final Object compute(Object value, Object otherValue) {
            if (value == null || otherValue == null || !(value instanceof Number) || !(otherValue instanceof Number)) {
                return null;
            }
            return ((Number) value).doubleValue() / ((Number) otherValue).doubleValue();
        }

    };

    /**
     * The name is written in function form, for example pow(price,2.0) for a scalar exponent of 2,
     * and results follow Math.pow, so a negative base with a fractional exponent gives NaN.
     */
    private static final Operation POW = new AbstractOperation(Double.class) {

        @Override
        public final String combineNames(String name, Object otherName) {
            return "pow(" + name + "" + "," + otherName + ")";
        }

        @Override
        public final Object compute(Object value, Object otherValue) {
            if (value == null || otherValue == null || !(value instanceof Number) || !(otherValue instanceof Number)) {
                return null;
            }
            return Math.pow(((Number) value).doubleValue(), ((Number) otherValue).doubleValue());
        }

    };

    /**
     * Applies an operation between each value of a column and one fixed operand; it holds no row
     * data of its own.
     */
    private static final class ScalarColumn extends AbstractColumn {

        private final Column column;
        private final Object value;
        private final Operation operation;

        private ScalarColumn(Column column, Object value, Operation operation) {
            this.column = column;
            this.value = value;
            this.operation = operation;
        }

        @Override
        public final String getName() {
            return operation.combineNames(column.getName(), value);
        }

        @Override
        public final Class getType() {
            return operation.getType();
        }

        @Override
        public final int getRowCount() {
            return column.getRowCount();
        }

        /**
         * Rows are those of the wrapped column, so a Row from a derived column still points at the
         * underlying source table and index.
         */
        @Override
        public final Row getRow(int row) {
            return column.getRow(row);
        }

        @Override
        public final Object getValueAt(int row) {
            // The column value is the left operand, so subtract and divide compute column minus
            // constant and column divided by constant.
            return operation.compute(column.getValueAt(row), value);
        }

    }

    /**
     * Applies an operation row by row between two columns; both are read at the same index on each
     * call.
     */
    private static final class BinaryColumn extends AbstractColumn {

        private final Column column;
        private final Column other;
        private final Operation operation;

        private BinaryColumn(Column column, Column other, Operation operation) {
            this.column = column;
            this.other = other;
            this.operation = operation;
        }

        @Override
        public final String getName() {
            return operation.combineNames(column.getName(), other.getName());
        }

        @Override
        public final Class getType() {
            return operation.getType();
        }

        @Override
        public final int getRowCount() {
            return column.getRowCount();
        }

        @Override
        public final Row getRow(int row) {
            return column.getRow(row);
        }

        @Override
        public final Object getValueAt(int row) {
            return operation.compute(column.getValueAt(row), other.getValueAt(row));
        }

    }

}
