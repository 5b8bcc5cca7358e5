package com.daltevex.molap.table;

import org.junit.Assert;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class TableJobsTest {

    /**
     * Row 1 is IT with 2011 = 100 and 2012 = 80; most checks below read that row. CH appears
     * twice, in rows 0 and 2, for the index check.
     */
    private static SimpleTable sales() {
        return new SimpleTable(new String[]{"Country", "2011", "2012"}, new Class[]{String.class, Double.class, Double.class},
                new Object[][]{{"CH", 120., 112.}, {"IT", 100., 80.}, {"CH", 10., 20.}});
    }

    @Test
    public void columnsRowsAndDerivedColumns() {
        final SimpleTable table = sales();
        final Column y2011 = table.findColumn("2011");
        final Column y2012 = table.getColumn(2);
        Assert.assertEquals("IT", table.getRow(1).getValueAt(0));
        // Row 1 values: 100 + 10 = 110, 100 - 80 = 20, 100 * 80 = 8000, 100 / 80 = 1.25, 100 ^ 2 =
        // 10000.
        Assert.assertEquals(110.0, y2011.add(10).getValueAt(1));
        Assert.assertEquals(90.0, y2011.subtract(10).getValueAt(1));
        Assert.assertEquals(20.0, y2011.substract(y2012).getValueAt(1));
        Assert.assertEquals(200.0, y2011.multiply(2).getValueAt(1));
        Assert.assertEquals(180.0, y2011.add(y2012).getValueAt(1));
        Assert.assertEquals(8000.0, y2011.multiply(y2012).getValueAt(1));
        Assert.assertEquals(1.25, y2011.divide(y2012).getValueAt(1));
        Assert.assertEquals(50.0, y2011.divide(2).getValueAt(1));
        Assert.assertEquals(10000.0, y2011.pow(2).getValueAt(1));
        // 2011 divided by itself is 1 in every row, so the power leaves 100 unchanged.
        Assert.assertEquals(100.0, y2011.pow(y2011.divide(y2011)).getValueAt(1));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        table.print(new PrintStream(out), "Sales", true);
        Assert.assertTrue(out.toString().contains("<caption>Sales</caption>"));
        Assert.assertTrue(out.toString().contains("<td align=\"right\">80.0</td>"));
    }

    @Test
    public void unpivotLookupAndIndex() {
        final SimpleTable table = sales();
        final Table unpivot = new UnpivotTable(table, "Year", "Quantity", table.findColumn("2011"), table.findColumn("2012"));
        // 3 source rows times 2 unpivoted columns gives 6 rows.
        Assert.assertEquals(6, unpivot.getRowCount());
        // Row 1 is CH's 2012 entry (112), so each source row's entries are asserted to be
        // consecutive, in the order the columns were passed.
        Assert.assertEquals("CH", unpivot.getValueAt(1, 0));
        Assert.assertEquals("2012", unpivot.findColumn("Year").getValueAt(1));
        Assert.assertEquals(112.0, unpivot.findColumn("Quantity").getValueAt(1));

        final SimpleTable names = new SimpleTable(new String[]{"Code", "Name"}, new Class[]{String.class, String.class}, new Object[][]{{"IT", "Italy"}, {"CH", "Switzerland"}});
        final Column name = new LookupColumn(new Columns(names.findColumn("Code")), new Columns(table.findColumn("Country")), names.findColumn("Name"));
        // Row 2 of the sales table is the second CH row.
        Assert.assertEquals("Switzerland", name.getValueAt(2));
        Assert.assertEquals("Italy", name.getValueAt(1));

        Assert.assertEquals(2, table.getIndex(new Columns(table.findColumn("Country"))).get(new ColumnsValue("CH")).size());
        Assert.assertEquals(1, names.getUniqueIndex(new Columns(names.findColumn("Code"))).get(new ColumnsValue("CH")).getRow());
    }
}
