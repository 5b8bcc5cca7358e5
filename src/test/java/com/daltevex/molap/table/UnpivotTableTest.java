/*
 * Builds a two-country table with one numeric column per year, unpivots the three year columns
 * into Year and Quantity columns, and prints the result as plain text without asserting anything.
 */
package com.daltevex.molap.table;

import org.junit.Test;

/**
 * Test for transformers.
 *
 */
public class UnpivotTableTest {

    @Test
    public void test() {
        final Table table = new SimpleTable(new String[]{"Country", "2011", "2012", "2013"}, new Class[]{String.class, Double.class, Double.class, Double.class}, new Object[][]{{"Switzerland", 120., 112., 150.}, {"Italy", 100., 80., 120.}});
        final Table unpivot = new UnpivotTable(table, "Year", "Quantity", table.findColumn("2011"), table.findColumn("2012"), table.findColumn("2013"));
        unpivot.print(System.out, "Test", false);
    }
}
