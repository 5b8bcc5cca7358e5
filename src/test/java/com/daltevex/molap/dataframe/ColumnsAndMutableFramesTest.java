/*
 * Covers frames built over other frames and frames edited in place. These include a wrapper that
 * picks, renames, sums and computes columns, expression columns, and row-major frames whose row
 * order and range queries are checked. It also covers column-major frames, some of whose columns
 * or rows compute their own values. Row and column key lists are read through helpers shared from
 * FrameJobsTest.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.dataframe.columnmajor.AccessorColumnMajorDataFrame;
import com.daltevex.molap.dataframe.columnmajor.HashMapColumnMajorDataFrame;
import com.daltevex.molap.dataframe.rowmajor.AccessorRowMajorDataFrame;
import com.daltevex.molap.dataframe.rowmajor.HashMapRowMajorDataFrame;
import com.daltevex.molap.dataframe.rowmajor.RowMajorDataFrame;
import com.daltevex.molap.expression.ExpressionCalculatedColumn;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static com.daltevex.molap.dataframe.FrameJobsTest.columns;
import static com.daltevex.molap.dataframe.FrameJobsTest.rows;

public class ColumnsAndMutableFramesTest {

    @Test
    public void derivedColumns() {
        // The wrapper's column list holds exactly the columns added, in call order, which the
        // assert below relies on.
        final WrappedDataFrame<Integer, Object, Object> wrapped = new WrappedDataFrame<Integer, Object, Object>(FrameJobsTest.sales());
        wrapped.addOriginalColumn("Country", "Year");
        wrapped.addRenamedColumn("Quantity", "Amount");
        // SumColumn adds its source columns row by row: at row 1, Quantity 2.0 plus Year 2011
        // gives 2013.0.
        wrapped.addDerivedColumn(new WrappedDataFrame.SumColumn<Integer, Object, Object>("Total", "Quantity", "Year"));
        final WrappedDataFrame.DerivedColumn<Integer, Object, Object> label = new WrappedDataFrame.DerivedColumn<Integer, Object, Object>("Label", String.class) {
            @Override
            public Object getValue(WrappedDataFrame<Integer, Object, Object> dataFrame, Integer row) {
                // A derived column may read other columns of the same wrapper; its type is
                // declared as String.class when it is built.
                return dataFrame.getValueAt(row, "Country") + "/" + dataFrame.getValueAt(row, "Year");
            }
        };
        wrapped.addDerivedColumn(label);
        Assert.assertEquals(Arrays.<Object>asList("Country", "Year", "Amount", "Total", "Label"), columns(wrapped));
        Assert.assertEquals(2.0, wrapped.getValueAt(1, "Amount"));
        Assert.assertEquals(2013.0, wrapped.getValueAt(1, "Total"));
        Assert.assertEquals("IT/2011", wrapped.getValueAt(1, "Label"));

        // Amount is replaced in place, so its position is now filled by Where, which shows Country
        // from a separate sales frame; Label has just been removed.
        wrapped.removeDerivedColumn(label);
        wrapped.modifyColumn("Amount", new WrappedDataFrame.DataFrameColumn<Integer, Object, Object>(FrameJobsTest.sales(), "Country", "Where"));
        Assert.assertEquals(Arrays.<Object>asList("Country", "Year", "Where", "Total"), columns(wrapped));
        // Row 3 of that frame has Country FR.
        Assert.assertEquals("FR", wrapped.getValueAt(3, "Where"));

        final WrappedDataFrame<Integer, String, Object> named = new WrappedDataFrame<Integer, String, Object>((DataFrame) FrameJobsTest.sales());
        named.addDerivedColumn(new WrappedDataFrame.NamedTypedColumn<Integer, Object>("Twice", Double.class) {
            @Override
            public Object getValue(WrappedDataFrame<Integer, String, Object> dataFrame, Integer row) {
                // Reads Quantity from the unwrapped source, so no wrapper column is needed: row
                // 3's 4.0 doubles to 8.0.
                return 2 * (Double) dataFrame.getOriginalDataFrame().getValueAt(row, "Quantity");
            }
        });
        Assert.assertEquals(8.0, named.getValueAt(3, "Twice"));
    }

    @Test
    public void expressionColumnMixesIntAndDouble() {
        final DataFrame<Integer, Object, Object> typed = new IndexedDataFrame(SeriesFactory.create("Year", new Integer[]{2011, 2011, 2012}), SeriesFactory.create("Quantity", new Double[]{1.0, 2.0, 3.0}));
        final WrappedDataFrame<Integer, Object, Object> wrapped = new WrappedDataFrame<Integer, Object, Object>(typed);
        wrapped.addOriginalColumns();
        wrapped.addDerivedColumn(new ExpressionCalculatedColumn<Integer, Object, Object>("Weighted", "[Year] * [Quantity]"));
        wrapped.addDerivedColumn(new ExpressionCalculatedColumn<Integer, Object, Object>("Half", "[Quantity] / 2"));
        // The expression mixes Integer Year and Double Quantity: row 1 gives 2011 × 2.0 = 4022,
        // and row 2 gives 3.0 / 2 = 1.5.
        Assert.assertEquals(4022.0, ((Number) wrapped.getValueAt(1, "Weighted")).doubleValue(), 0.0);
        Assert.assertEquals(1.5, ((Number) wrapped.getValueAt(2, "Half")).doubleValue(), 0.0);
        // An incomplete expression is accepted when added; its column then reports Object and
        // yields null instead of failing.
        wrapped.addDerivedColumn(new ExpressionCalculatedColumn<Integer, Object, Object>("Broken", "[Quantity] *"));
        Assert.assertEquals(Object.class, wrapped.getColumnClass("Broken"));
        Assert.assertNull(wrapped.getValueAt(0, "Broken"));
    }

    @Test
    public void rowMajorFrameAndQueries() {
        final HashMapRowMajorDataFrame<String, String, Object> frame = new HashMapRowMajorDataFrame<String, String, Object>(
                new HashMapRowMajorDataFrame.Column<String>("Start", Integer.class), new HashMapRowMajorDataFrame.Column<String>("End", Integer.class));
        // The row order after each call is: b; then a, b; then a, b, c; then a, b, c, d, with d
        // inserted at index 3; then a, b, c, e; then a, b, e.
        frame.addRow("b");
        frame.addBeforeRow("b", "a");
        frame.addAfterRow("b", "c");
        frame.addRow(3, "d");
        frame.replaceRow("d", "e");
        frame.remove("c");
        Assert.assertEquals(Arrays.asList("a", "b", "e"), rows(frame));
        final int[][] spans = {{1, 3}, {4, 6}, {8, 9}};
        for (int i = 0; i < spans.length; i++) {
            // Values are set by position through getRowKey, giving a 1–3, b 4–6 and e 8–9.
            frame.setValueAt(frame.getRowKey(i), "Start", spans[i][0]);
            frame.setValueAt(frame.getRowKey(i), "End", spans[i][1]);
        }
        final RowMajorDataFrame.QueryBuilder<String, String, Object> query = frame.getQueryBuilder();
        // Start < 4 matches only a, Start ≤ 4 adds b, and Start > 4 matches only e.
        Assert.assertEquals(Arrays.asList("a"), frame.retrieve(query.smallerThan("Start", 4)));
        Assert.assertEquals(Arrays.asList("a", "b"), frame.retrieve(query.smallerThanOrEqualTo("Start", 4)));
        Assert.assertEquals(Arrays.asList("e"), frame.retrieve(query.greaterThan("Start", 4)));
        Assert.assertEquals(Arrays.asList("b"), frame.retrieve(query.equal("End", 6)));
        // overlap takes the two bound columns and a range; only b's 4–6 meets 5–7.
        Assert.assertEquals(Arrays.asList("b"), frame.retrieve(query.overlap("Start", "End", 5, 7)));
        // or matches a by Start 1 and e by End 9. The and below excludes a (End 3) and e (Start
        // 8), leaving b.
        Assert.assertEquals(Arrays.asList("a", "e"), frame.retrieve(query.or(query.equal("Start", 1), query.greaterThanOrEqualTo("End", 9))));
        Assert.assertEquals(Arrays.asList("b"), frame.retrieve(query.and(query.greaterThan("End", 3), query.smallerThan("Start", 8))));

        // This column computes its value from the row key itself, here the key's length.
        final RowMajorDataFrame.Column<String, Object> length = new RowMajorDataFrame.Column<String, Object>() {
            public Class getType() {
                return Integer.class;
            }

            public Object getValue(String row) {
                return row.length();
            }
        };
        // The accessor frame is built from its columns, and rows are added as keys, so abc reads
        // 3.
        final AccessorRowMajorDataFrame<String, RowMajorDataFrame.Column<String, Object>, Object> accessor = new AccessorRowMajorDataFrame<String, RowMajorDataFrame.Column<String, Object>, Object>(new RowMajorDataFrame.Column[]{length});
        accessor.addRow("abc");
        Assert.assertEquals(3, accessor.getValueAt("abc", length));
    }

    @Test
    public void columnMajorFrames() {
        final HashMapColumnMajorDataFrame<Integer, String, Object> frame = new HashMapColumnMajorDataFrame<Integer, String, Object>(
                new HashMapColumnMajorDataFrame.Column<String>("A", Integer.class), new HashMapColumnMajorDataFrame.Column<String>("C", Integer.class));
        // Columns start as A, C; D is appended and B is inserted before C.
        frame.addColumn("D");
        frame.addBeforeColumn("C", "B");
        // setValueAt takes the row key first, and setting values for rows 7 and 5 makes them rows
        // of the frame.
        frame.setValueAt(7, "B", 1);
        frame.setValueAt(5, "A", 2);
        Assert.assertEquals(Arrays.asList("A", "B", "C", "D"), columns(frame));
        // Rows are compared as a set, so their order is not asserted.
        Assert.assertEquals(new HashSet<Object>(Arrays.asList(7, 5)), new HashSet<Object>(rows(frame)));
        Assert.assertEquals(2, frame.getValueAt(5, "A"));
        // E takes D's place, Z goes right after A, and C is removed, giving A, Z, B, E.
        frame.replaceColumn("D", "E");
        frame.addAfterColumn("A", "Z");
        frame.remove("C");
        Assert.assertEquals(Arrays.asList("A", "Z", "B", "E"), columns(frame));

        final com.daltevex.molap.dataframe.columnmajor.ColumnMajorDataFrame.Column<String, Object> upper = new com.daltevex.molap.dataframe.columnmajor.ColumnMajorDataFrame.Column<String, Object>() {
            public Class getType() {
                return String.class;
            }

            public Object getValue(String row) {
                return row.toUpperCase();
            }
        };
        // Built from the row keys x and y, with the column added afterwards; that column
        // upper-cases the row key.
        final AccessorColumnMajorDataFrame<String, com.daltevex.molap.dataframe.columnmajor.ColumnMajorDataFrame.Column<String, Object>, Object> accessor = new AccessorColumnMajorDataFrame<String, com.daltevex.molap.dataframe.columnmajor.ColumnMajorDataFrame.Column<String, Object>, Object>("x", "y");
        accessor.addColumn(upper);
        Assert.assertEquals("Y", accessor.getValueAt("y", upper));

        final ColumnMajorDataFrame.Column<Cell, Object> size = new ColumnMajorDataFrame.Column<Cell, Object>() {
            public Class getType() {
                return Integer.class;
            }
        };
        // size defines only its type; the value 4 comes from the Cell row.
        final ColumnMajorDataFrame<Cell, ColumnMajorDataFrame.Column<Cell, Object>, Object> rowValues = new ColumnMajorDataFrame<Cell, ColumnMajorDataFrame.Column<Cell, Object>, Object>(new Cell(4));
        rowValues.addColumn(size);
        Assert.assertEquals(4, rowValues.getValueAt(rowValues.getRowKey(0), size));
    }

    /**
     * A row that gives its own values.
     */
    static final class Cell implements ColumnMajorDataFrame.Row<ColumnMajorDataFrame.Column<Cell, Object>, Object> {
        private final int value;

        Cell(int value) {
            this.value = value;
        }

        /**
         * Returns the same stored value whatever column is asked for.
         */
        public Object getValue(ColumnMajorDataFrame.Column<Cell, Object> column) {
            return value;
        }
    }
}
