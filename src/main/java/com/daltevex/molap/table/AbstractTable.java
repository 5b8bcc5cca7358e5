/*
 * Gives tables shared behaviour built only on the accessors getColumnCount, getColumnName,
 * getRowCount and getValueAt, which subclasses supply. getColumn and getRow wrap an index together
 * with this table in a new TableColumn or Row object on each call. findColumn maps a name to an
 * index and then goes through getColumn. print walks the same accessors to render the header and
 * every row, either as fixed-width text or as an HTML table.
 */
package com.daltevex.molap.table;

import com.daltevex.molap.aggregates.cube.FlyweightSet;

import java.io.PrintStream;

/**
 * Abstract table.
 */
public abstract class AbstractTable implements Table {

    private static final boolean FLYWEIGHT = false;
    private static final FlyweightSet<TableColumn> columns = null;
    private static final FlyweightSet<Row> rows = null;

    /**
     * Returns the corresponding column.
     *
     * @param column column index
     *
     * @return table column
     */
    public TableColumn getColumn(final int column) {
        return new TableColumn(this, column);
    }

    /**
     * Returns the corresponding column.
     *
     * @param name column name
     *
     * @return table column
     */
    public TableColumn findColumn(final String name) {
        // Linear scan: the first column whose name equals the argument wins, so duplicate names
        // resolve to the lowest index; a null name throws NullPointerException.
        int column = -1;
        for (int c = 0; c < getColumnCount(); c++) {
            if (name.equals(getColumnName(c))) {
                column = c;
                break;
            }
        }

        // With assertions enabled a missing name ends in AssertionError here; otherwise the check
        // below throws IllegalArgumentException.
        assert column >= 0 : "Could not find column named " + name;
        if (column < 0) {
            throw new IllegalArgumentException("Could not find column named " + name);
        }
        return getColumn(column);
    }

    /**
     * Returns the corresponding row.
     *
     * @param row row index
     *
     * @return table row
     */
    public Row getRow(final int row) {
        return new Row(this, row);
    }

    /**
     * Prints the table.
     *
     * @param out     the print stream
     * @param caption table caption
     * @param html    print as html
     */
    public void print(final PrintStream out, final String caption, final boolean html) {
        if (!html) {
            if (caption != null) {
                out.println(caption);
            }
            final int cols = getColumnCount();
            for (int i = 0; i < cols; i++) {
                final Object o = getColumnName(i);
                final String s;
                if (o != null) {
                    s = o.toString();
                } else {
                    s = "n.a.";
                }
                // Each cell is right-aligned in 20 characters; cutting the text to 19 keeps at
                // least one space between neighbouring columns.
                out.printf("%20s", abbreviate(s, 19));
            }
            out.println();

            // Row cells use the same width and null-to "n.a." rule as the header, so values line
            // up under their column names.
            for (int row = 0; row < getRowCount(); row++) {
                for (int i = 0; i < cols; i++) {
                    final Object o = getValueAt(row, i);
                    final String s;
                    if (o != null) {
                        s = o.toString();
                    } else {
                        s = "n.a.";
                    }
                    out.printf("%20s", abbreviate(s, 19));
                }
                out.println();
            }
        } else {
            out.println("<table style=\"width: auto; border-collapse: separate;\">");
            if (caption != null) {
                out.println("<caption>" + caption + "</caption>");
            }
            out.println("<tbody>");
            out.println("<tr>");

            final int cols = getColumnCount();
            for (int i = 0; i < cols; i++) {
                final Object o = getColumnName(i);
                final String s;
                if (o != null) {
                    s = o.toString();
                } else {
                    s = "n.a.";
                }
                out.print("<th>");
                out.print(s);
                out.println("</th>");
            }
            out.println("</tr>");

            for (int row = 0; row < getRowCount(); row++) {
                out.println("<tr>");
                for (int i = 0; i < cols; i++) {
                    final Object o = getValueAt(row, i);
                    final String s;
                    if (o != null) {
                        s = o.toString();
                    } else {
                        s = "n.a.";
                    }
                    // Numeric cells get right alignment so digits line up; null values, shown as
                    // "n.a.", and all other types stay left-aligned.
                    if (o instanceof Number) {
                        out.print("<td align=\"right\">");
                    } else {
                        out.print("<td>");
                    }
                    out.print(s);
                    out.println("</td>");
                }
                out.println("</tr>");
            }

            out.println("</tbody>");
            out.println("</table>");
        }
    }

    /**
     * Returns strings up to maxWidth unchanged and returns null for null. Longer strings keep
     * maxWidth - 3 characters plus "..."; for example a 25-character name with maxWidth 19 becomes
     * 16 characters and "...", exactly 19 in total.
     */
    private static String abbreviate(final String str, final int maxWidth) {
        if (str == null) {
            return null;
        }
        if (str.length() <= maxWidth) {
            return str;
        }
        return str.substring(0, maxWidth - 3) + "...";
    }
}
