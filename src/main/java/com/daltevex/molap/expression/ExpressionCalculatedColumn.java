/*
 * Defines a derived data frame column whose values come from a prefuse expression string. Each row
 * is evaluated through a DataFrameTuple wrapping that row, and the type is inferred against a
 * DataFrameSchema of the frame.
 */
package com.daltevex.molap.expression;

import com.daltevex.molap.dataframe.WrappedDataFrame;

import prefuse.data.expression.Expression;
import prefuse.data.expression.parser.ExpressionParser;
import prefuse.util.TypeLib;

public class ExpressionCalculatedColumn<R, C, V> extends WrappedDataFrame.DerivedColumn<R, C, V> {

    private String expressionString;
    private Expression expression;
    private C column;

    public ExpressionCalculatedColumn(C column, String expressionString) {
        // Object.class is passed up as the declared type; getType works out the real type from the
        // expression.
        super(column, Object.class);
        this.column = column;
        this.expressionString = expressionString;
        this.expression = ExpressionParser.parse(expressionString);
    }

    @Override
    public C getKey() {
        return column;
    }

    @Override
    public Class getType(WrappedDataFrame dataFrame) {
        // an expression that did not parse has no type of its own, and its values are null
        if (expression == null) {
            return Object.class;
        }
        final Class type = expression.getType(new DataFrameSchema(dataFrame));
        // The schema reports primitives, so the inferred type is boxed again, e.g. int becomes
        // Integer.
        return TypeLib.getWrapperType(type);
    }

    @Override
    public Object getValue(WrappedDataFrame dataFrame, Object row) {
        try {
            // Row keys are cast to Integer; any exception during evaluation, including one from a
            // null expression, yields a null cell.
            return expression.get(new DataFrameTuple(dataFrame, (Integer) row));
        } catch(Exception e) {
            return null;
        }
    }

    public String getExpressionString() {
        return expressionString;
    }

    public void setExpressionString(String expressionString) {
        this.expressionString = expressionString;
        // Re-parsed at once so later getType and getValue calls follow the new string.
        this.expression = ExpressionParser.parse(expressionString);
    }

    public void setColumnName(C columnName) {
        this.column = columnName;
    }
}
