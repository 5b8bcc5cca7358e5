/*
 * Checks the importers and the CSV exporter: frames read from JSON text, feature JSON with a field
 * list and point geometry, delimited output of awkward values, and type detection on text rows.
 * The nested reader serves fixed string arrays through the cursor-style reader interface, and the
 * type-detection test runs it with and without a known row count, expecting the same frame both
 * times.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.common.convert.AutoConverter;
import com.daltevex.molap.exporter.DataFrameExporter;
import com.daltevex.molap.exporter.DelimitedDataFrameWriter;
import com.daltevex.molap.importer.DataFrameReader;
import com.daltevex.molap.importer.SimpleDataFrame;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Assert;
import org.junit.Test;

import java.util.Date;

public class JsonCsvImportTest {

    @Test
    public void jsonFrames() {
        // Rows come from the data array; n mixes 1 and 2.5 and is expected as Double, and ok,
        // absent from the second object, reads as null.
        final JsonDataFrame frame = new JsonDataFrame("{\"data\":[{\"name\":\"a\",\"n\":1,\"ok\":true},{\"name\":\"b\",\"n\":2.5}]}");
        Assert.assertEquals(2, frame.getRowCount());
        Assert.assertEquals(Double.class, frame.getColumnClass("n"));
        Assert.assertEquals(2.5, frame.getValueAt(1, "n"));
        Assert.assertEquals(Boolean.TRUE, frame.getValueAt(0, "ok"));
        Assert.assertNull(frame.getValueAt(1, "ok"));

        // The two-argument form names the array key, here rows; the one-argument form below reads
        // the data array.
        final DataFrame<Integer, String, Object> byKey = FrameJobsTest.FACTORY.fromJsonString("rows", "{\"rows\":[{\"x\":\"y\"}]}");
        Assert.assertEquals("y", byKey.getValueAt(0, "x"));
        Assert.assertEquals("a", FrameJobsTest.FACTORY.fromJsonString("{\"data\":[{\"name\":\"a\"}]}").getValueAt(0, "name"));
    }

    @Test
    public void arcGisFeatures() {
        // The date field holds 86400000, one day in milliseconds, expected back as exactly that
        // Date; the point x 0, y 0 becomes the Longitude and Latitude columns.
        final String json = "{\"fields\":[{\"name\":\"when\",\"type\":\"esriFieldTypeDate\"},{\"name\":\"city\",\"type\":\"esriFieldTypeString\"}],"
                + "\"features\":[{\"geometry\":{\"x\":0,\"y\":0},\"attributes\":{\"when\":86400000,\"city\":\"Null Island\"}}]}";
        final ArcGISJsonDataFrame frame = new ArcGISJsonDataFrame(json);
        Assert.assertEquals(0.0, (Double) frame.getValueAt(0, "Longitude"), 1e-9);
        Assert.assertEquals(0.0, (Double) frame.getValueAt(0, "Latitude"), 1e-9);
        Assert.assertEquals(Date.class, frame.getColumnClass("when"));
        Assert.assertEquals(new Date(86400000L), frame.getValueAt(0, "when"));
        Assert.assertEquals("Null Island", FrameJobsTest.FACTORY.fromJsonString(json).getValueAt(0, "city"));
    }

    @Test
    public void csvExport() throws Exception {
        final DataFrame<Integer, Object, Object> frame = new IndexedDataFrame<Integer, Object>(
                SeriesFactory.create("Name", new Object[]{"a,b", "say \"hi\""}), SeriesFactory.create("Value", new Object[]{0.1 + 0.2, null}));
        // Expected text starts with the U+FEFF mark, quotes the field with a comma, doubles inner
        // quotes, writes null as an empty field and 0.1 + 0.2 as 0.3, not 0.30000000000000004.
        Assert.assertEquals("\uFEFFName,Value\n\"a,b\",0.3\n\"say \"\"hi\"\"\",\n", DataFrameExporter.exportCSV(frame));
        final DataFrame<Integer, Object, Object> paths = new IndexedDataFrame<Integer, Object>(SeriesFactory.create("Path", new Object[]{new String[]{"a,b", "c"}}));
        // A String array cell is joined with dots, and a,b.c is quoted because it holds a comma.
        Assert.assertEquals("\uFEFFPath\n\"a,b.c\"\n", DataFrameExporter.exportCSV(paths));
        // The float 1.5 prints as 1.5, NaN as empty text and the long 12 with no decimal point.
        Assert.assertEquals("1.5", DelimitedDataFrameWriter.numberToString(1.5f));
        Assert.assertEquals("", DelimitedDataFrameWriter.numberToString(Double.NaN));
        Assert.assertEquals("12", DelimitedDataFrameWriter.numberToString(12L));
    }

    /**
     * A reader over text rows, with a cursor that stands before the first row until nextRow().
     */
    static final class TextReader implements DataFrameReader {
        private final String[] header;
        private final String[][] rows;
        private final boolean knownRowCount;
        /**
         * Starts at -1 so the first nextRow lands on row 0; nextColumn and hasMoreColumn index
         * rows[row] and so need nextRow first.
         */
        private int row = -1;
        private int column;

        TextReader(boolean knownRowCount, String[] header, String[]... rows) {
            this.knownRowCount = knownRowCount;
            this.header = header;
            this.rows = rows;
        }

        public Object getColumnName(int column) {
            return header[column];
        }

        public Class getClass(int i) {
            return String.class;
        }

        public int getColumnCount() {
            return header.length;
        }

        public int getRowCount() {
            // -1 signals an unknown count, so the frame has to count rows as it reads them.
            return knownRowCount ? rows.length : -1;
        }

        public void nextRow() {
            row++;
            column = 0;
        }

        public Object nextColumn() {
            return rows[row][column++];
        }

        public boolean hasMoreRow() {
            // With two rows this is true at -1 and 0 and false at 1.
            return row + 1 < rows.length;
        }

        public boolean hasMoreColumn() {
            return column < rows[row].length;
        }

        public void close() {
        }

        public int getLineNumber() {
            return row + 1;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public boolean isHasClassHeader() {
            return false;
        }
    }

    @Test
    public void importDetectsTypes() {
        for (boolean knownRowCount : new boolean[]{true, false}) {
            // Every cell is a String; id is expected as Integer, price as Double from 2.5 and 3
            // (so 3 reads back as 3.0), name stays String and day becomes Date.
            final SimpleDataFrame frame = new SimpleDataFrame(new TextReader(knownRowCount, new String[]{"id", "price", "name", "day"},
                    new String[]{"1", "2.5", "x", "2024-01-31"}, new String[]{"2", "3", "y", "2024-02-01"}), new AutoConverter());
            Assert.assertEquals(2, frame.getRowCount());
            Assert.assertEquals(Integer.class, frame.getColumnClass("id"));
            Assert.assertEquals(1, frame.getValueAt(0, "id"));
            Assert.assertEquals(Double.class, frame.getColumnClass("price"));
            Assert.assertEquals(3.0, frame.getValueAt(1, "price"));
            Assert.assertEquals(String.class, frame.getColumnClass("name"));
            Assert.assertEquals(Date.class, frame.getColumnClass("day"));
        }
    }
}
