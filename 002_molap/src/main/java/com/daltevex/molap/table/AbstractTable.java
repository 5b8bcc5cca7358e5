package com.daltevex.molap.table;

import java.io.PrintStream;

public abstract class AbstractTable implements Table {

    @Override
    public TableColumn getColumn(int column) {
        return new TableColumn(this, column);
    }

    @Override
    public TableColumn findColumn(String name) {
        int index = -1;
        for (int i=0; i<getColumnCount(); i++) {
            if (name.equals(getColumnName(i))) {
                index = i;
                break;
            }
        }
        assert index >= 0 : new StringBuilder("Could not find column named ").append(name).toString();
        return getColumn(index);
    }

    @Override
    public Row getRow(int row) {
        return new Row(this, row);
    }

    /**
     * Prints this table to an output stream.
     *
     * @param out     the output stream
     * @param caption the caption
     * @param html    true if the output should be in HTML
     */
    @Override
    public void print(final PrintStream out, final String caption, boolean html) {
        if (!html) {
            if (caption != null) out.println(caption);
            int columnCount = getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                String columnName;
                if ((columnName = getColumnName(column)) == null) {
                    columnName = "n.a.";
                }
                out.printf("%20s", abbreviate(columnName, 20 - 1));
            }
            out.println();
            for (int row = 0; row < getRowCount(); row++) {
                for (int column = 0; column < columnCount; column++) {
                    Object valueAt;
                    String value;
                    if ((valueAt = getValueAt(row, column)) != null) {
                        value = valueAt.toString();
                    } else {
                        value = "n.a.";
                    }
                    out.printf("%20s", abbreviate(value, 20 - 1));
                }
                out.println();
            }
        } else {
            out.println("<table style=\"width: auto; border-collapse: separate;\">");
            if (caption != null) out.println(new StringBuilder("<caption>").append(caption).append("</caption>").toString());
            out.println("<tbody>");
            out.println("<tr>");
            int columnCount = getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                String columnName;
                if ((columnName = getColumnName(column)) == null) {
                    columnName = "n.a.";
                }
                out.print("<th>");
                out.print(columnName);
                out.println("</th>");
            }
            out.println("</tr>");
            for (int row = 0; row < getRowCount(); row++) {
                out.println("<tr>");
                for (int column = 0; column < columnCount; column++) {
                    Object valueAt;
                    String value;
                    if ((valueAt = getValueAt(row, column)) != null) {
                        value = valueAt.toString();
                    } else {
                        value = "n.a.";
                    }
                    if (valueAt instanceof Number) {
                        out.print("<td align=\"right\">");
                    } else {
                        out.print("<td>");
                    }
                    out.print(value);
                    out.println("</td>");
                }
                out.println("</tr>");
            }
            out.println("</tbody>");
            out.println("</table>");
        }
    }

    private static String abbreviate(String str, int maxWidth) {
        if (str == null) {
            return null;
        } else if (str.length() <= 20 - 1) {
            return str;
        } else {
            return str.substring(0, 20 - 4) + "...";
        }
    }
}
