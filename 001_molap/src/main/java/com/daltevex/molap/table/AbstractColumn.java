package com.daltevex.molap.table;

/**
 * Column operations.
 */
public abstract class AbstractColumn implements Column {

    public Column add(double d) {
        return new ObjectColumn(this, d, add);
    }

    public Column add(Column column) {
        return new ColumnColumn(this, column, add);
    }

    public Column subtract(double d) {
        return new ObjectColumn(this, d, subtract);
    }

    public Column substract(Column column) {
        return new ColumnColumn(this, column, subtract);
    }

    public Column multiply(double d) {
        return new ObjectColumn(this, d, multiply);
    }

    public Column multiply(Column column) {
        return new ColumnColumn(this, column, multiply);
    }

    public Column divide(double d) {
        return new ObjectColumn(this, d, divide);
    }

    public Column divide(Column column) {
        return new ColumnColumn(this, column, divide);
    }

    public Column pow(double d) {
        return new ObjectColumn(this, d, pow);
    }

    public Column pow(Column column) {
        return new ColumnColumn(this, column, pow);
    }

    private interface Operation {

        String name(String n1, Object n2);

        Class getType();
        Object compute(Object a, Object b);
    }

    private static class ObjectColumn extends AbstractColumn {
        private final Column c1;
        private final Object c2;
        private final Operation operation;

        private ObjectColumn(final Column c1, final Object c2, final Operation operation) {
            this.c1 = c1;
            this.c2 = c2;
            this.operation = operation;
        }

        @Override
        public String getName() {
            return operation.name(c1.getName(), c2);
        }

        @Override
        public Class getType() {
            return operation.getType();
        }

        @Override
        public int getRowCount() {
            return c1.getRowCount();
        }

        @Override
        public Row getRow(final int row) {
            return c1.getRow(row);
        }

        @Override
        public Object getValueAt(final int row) {
            return operation.compute(c1.getValueAt(row), c2);
        }
    }

    private static class ColumnColumn extends AbstractColumn {

        private final Column c1;
        private final Column c2;
        private final Operation operation;

        private ColumnColumn(final Column c1, final Column c2, final Operation operation) {
            this.c1 = c1;
            this.c2 = c2;
            this.operation = operation;
        }

        @Override
        public String getName() {
            return operation.name(c1.getName(), c2.getName());
        }

        @Override
        public Class getType() {
            return operation.getType();
        }

        @Override
        public int getRowCount() {
            return c1.getRowCount();
        }

        @Override
        public Row getRow(final int row) {
            return c1.getRow(row);
        }

        @Override
        public Object getValueAt(final int row) {
            return operation.compute(c1.getValueAt(row), c2.getValueAt(row));
        }

    }

    private static abstract class AbstractOperation implements Operation {
        private final Class type;

        protected AbstractOperation(Class type) {
            this.type = type;
        }

        public Class getType() {
            return type;
        }
    }

    private static final Operation add = new AbstractOperation(Double.class) {

        public String name(String n1, Object n2) {
            return n1 + "+" + n2;
        }

        public Object compute(Object a, Object b) {
            if (a != null && b != null && a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() + ((Number) b).doubleValue();
            } else {
                return null;
            }
        }
    };

    private static final Operation subtract = new AbstractOperation(Double.class) {

        public String name(String n1, Object n2) {
            return n1 + "-" + n2;
        }

        public Object compute(Object a, Object b) {
            if (a != null && b != null && a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() - ((Number) b).doubleValue();
            } else {
                return null;
            }
        }
    };

    private static final Operation multiply = new AbstractOperation(Double.class) {

        public String name(String n1, Object n2) {
            return n1 + "*" + n2;
        }

        public Object compute(Object a, Object b) {
            if (a != null && b != null && a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() * ((Number) b).doubleValue();
            } else {
                return null;
            }
        }
    };

    private static final Operation divide = new AbstractOperation(Double.class) {

        public String name(String n1, Object n2) {
            return n1 + "/" + n2;
        }

        public Object compute(Object a, Object b) {
            if (a != null && b != null && a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() / ((Number) b).doubleValue();
            } else {
                return null;
            }
        }
    };

    private static final Operation pow = new AbstractOperation(Double.class) {

        public String name(String n1, Object n2) {
            return "pow(" + n1 + "," + n2 + ")";
        }

        public Object compute(Object a, Object b) {
            if (a != null && b != null && a instanceof Number && b instanceof Number) {
                return Math.pow(((Number) a).doubleValue(), ((Number) b).doubleValue());
            } else {
                return null;
            }
        }
    };
}
