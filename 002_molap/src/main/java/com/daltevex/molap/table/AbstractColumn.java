package com.daltevex.molap.table;

public abstract class AbstractColumn implements Column {

    @Override
    public Column add(double value) {
        return new ScalarOperationColumn(this, value, ADD);
    }

    @Override
    public Column add(Column column) {
        return new BinaryOperationColumn(this, column, ADD);
    }

    @Override
    public Column subtract(double value) {
        return new ScalarOperationColumn(this, value, SUBTRACT);
    }

    @Override
    public Column substract(Column column) {
        return new BinaryOperationColumn(this, column, SUBTRACT);
    }

    @Override
    public Column multiply(double value) {
        return new ScalarOperationColumn(this, value, MULTIPLY);
    }

    @Override
    public Column multiply(Column column) {
        return new BinaryOperationColumn(this, column, MULTIPLY);
    }

    @Override
    public Column divide(double value) {
        return new ScalarOperationColumn(this, value, DIVIDE);
    }

    @Override
    public Column divide(Column column) {
        return new BinaryOperationColumn(this, column, DIVIDE);
    }

    @Override
    public Column pow(double value) {
        return new ScalarOperationColumn(this, value, POWER);
    }

    @Override
    public Column pow(Column column) {
        return new BinaryOperationColumn(this, column, POWER);
    }

    interface Operator {

        String describe(String name, Object value);

        Class getType();

        Object apply(Object left, Object right);
    }

    static abstract class BaseOperator implements Operator {

        private final Class type;

        protected BaseOperator(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    private static final Operator ADD = new BaseOperator(Double.class) {
        @Override
        public final String describe(String name, Object value) {
            return name + "+" + value;
        }

        @Override
        public final Object apply(Object left, Object right) {
            if (left != null && right != null && left instanceof Number && right instanceof Number) {
                return ((Number) left).doubleValue() + ((Number) right).doubleValue();
            }
            return null;
        }
    };

    private static final Operator SUBTRACT = new BaseOperator(Double.class) {
        @Override
        public final String describe(String name, Object value) {
            return name + "-" + value;
        }

        @Override
        public final Object apply(Object left, Object right) {
            if (left != null && right != null && left instanceof Number && right instanceof Number) {
                return ((Number) left).doubleValue() - ((Number) right).doubleValue();
            }
            return null;
        }
    };

    private static final Operator MULTIPLY = new BaseOperator(Double.class) {
        @Override
        public final String describe(String name, Object value) {
            return name + "*" + value;
        }

        @Override
        public final Object apply(Object left, Object right) {
            if (left != null && right != null && left instanceof Number && right instanceof Number) {
                return ((Number) left).doubleValue() * ((Number) right).doubleValue();
            }
            return null;
        }
    };

    private static final Operator DIVIDE = new BaseOperator(Double.class) {
        @Override
        public final String describe(String name, Object value) {
            return name + "/" + value;
        }

        @Override
        public final Object apply(Object left, Object right) {
            if (left != null && right != null && left instanceof Number && right instanceof Number) {
                return ((Number) left).doubleValue() / ((Number) right).doubleValue();
            }
            return null;
        }
    };

    private static final Operator POWER = new BaseOperator(Double.class) {
        @Override
        public final String describe(String name, Object value) {
            return new StringBuilder("pow(").append(name).append(",").append(value).append(")").toString();
        }

        @Override
        public final Object apply(Object left, Object right) {
            if (left != null && right != null && left instanceof Number && right instanceof Number) {
                return Math.pow(((Number) left).doubleValue(), ((Number) right).doubleValue());
            }
            return null;
        }
    };

    static final class ScalarOperationColumn extends AbstractColumn {
        private final Column column;
        private final Object operand;
        private final Operator operator;

        private ScalarOperationColumn(Column column, Object operand, Operator operator) {
            this.column = column;
            this.operand = operand;
            this.operator = operator;
        }

        @Override
        public final String getName() {
            return operator.describe(column.getName(), operand);
        }

        @Override
        public final Class getType() {
            return operator.getType();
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
            return operator.apply(column.getValueAt(row), operand);
        }
    }

    static final class BinaryOperationColumn extends AbstractColumn {
        private final Column left;
        private final Column right;
        private final Operator operator;

        private BinaryOperationColumn(Column left, Column right, Operator operator) {
            this.left = left;
            this.right = right;
            this.operator = operator;
        }

        @Override
        public final String getName() {
            return operator.describe(left.getName(), right.getName());
        }

        @Override
        public final Class getType() {
            return operator.getType();
        }

        @Override
        public final int getRowCount() {
            return left.getRowCount();
        }

        @Override
        public final Row getRow(int row) {
            return left.getRow(row);
        }

        @Override
        public final Object getValueAt(int row) {
            return operator.apply(left.getValueAt(row), right.getValueAt(row));
        }
    }
}
