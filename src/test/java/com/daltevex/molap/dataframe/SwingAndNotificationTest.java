/*
 * Covers the Swing bridges and change notification: frames wrapping a DefaultTableModel and table
 * models over frames, a column combo box model and renderer, weak and removable listeners, a
 * delegating frame that swaps its source, a timer-driven asynchronous view, and schema printing,
 * HTML printing and persisted content. Most changes are made on the table model and checked on the
 * frame side, so the assertions test that events pass through the wrapper chain.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.molap.dataframe.swing.ColumnRenderer;
import com.daltevex.molap.dataframe.swing.ColumnsComboBoxModel;
import com.daltevex.molap.dataframe.swing.DataFrameTableModel;
import com.daltevex.molap.dataframe.swing.SwingDataFrameFactory;
import com.daltevex.molap.persistence.DataSourceContent;
import com.daltevex.molap.persistence.DataSourceContentBuilder;
import com.daltevex.persistence.Element;
import com.daltevex.timer.CPTimer;

import org.junit.Assert;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class SwingAndNotificationTest {

    @Test
    public void tableModelsBothWays() {
        final DefaultTableModel table = new DefaultTableModel(new Object[][]{{"CH", 1.0}, {"IT", 2.0}}, new Object[]{"Country", "Quantity"});
        // The frame wraps the table instead of copying it: the write through the mutable frame
        // below is read back from the table.
        final DataFrame<Integer, String, Object> frame = SwingDataFrameFactory.fromTableModel(table);
        Assert.assertEquals("IT", frame.getValueAt(1, "Country"));
        ((MutableDataFrame<Integer, String, Object>) frame).setValueAt(1, "Quantity", 5.0);
        Assert.assertEquals(5.0, table.getValueAt(1, 1));

        final DataFrameTableModel model = new DataFrameTableModel(frame);
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
        Assert.assertEquals("Quantity", model.getColumnName(1));
        Assert.assertEquals(5.0, model.getValueAt(1, 1));
        // The added row reaches the table model through the frame; the first event carries
        // HEADER_ROW as its first row, which in Swing marks a structure change rather than a row
        // insert.
        table.addRow(new Object[]{"FR", 3.0});
        Assert.assertEquals(3, model.getRowCount());
        Assert.assertEquals(TableModelEvent.HEADER_ROW, events.get(0).getFirstRow());

        // With both flags true the expected entries are a leading null and the Double column n,
        // leaving out the String column s.
        final ColumnsComboBoxModel numeric = new ColumnsComboBoxModel(new IndexedDataFrame(com.daltevex.molap.series.SeriesFactory.create("n", new Double[]{1.0}),
                com.daltevex.molap.series.SeriesFactory.create("s", new String[]{"x"})), true, true);
        Assert.assertEquals(2, numeric.getSize());
        Assert.assertNull(numeric.getElementAt(0));
        Assert.assertEquals("n", numeric.getElementAt(1));
        Assert.assertEquals("---", ((JLabel) new ColumnRenderer().getListCellRendererComponent(new JList(), null, 0, false, false)).getText());
    }

    @Test
    public void listenersDelegatesAndAsyncViews() throws Exception {
        final DefaultTableModel table = new DefaultTableModel(new Object[][]{{1}}, new Object[]{"a"});
        final DataFrame<Integer, String, Object> frame = SwingDataFrameFactory.fromTableModel(table);
        final List<DataFrameEvent<Integer, String>> heard = new ArrayList<DataFrameEvent<Integer, String>>();
        final DataFrameListener<Integer, String> listener = new DataFrameListener<Integer, String>() {
            @Override
            public void dataFrameChanged(DataFrameEvent<Integer, String> event) {
                heard.add(event);
            }
        };
        // The local variable keeps the weakly added listener reachable for the whole test.
        frame.addWeakDataFrameListener(listener);
        table.setValueAt(2, 0, 0);
        frame.removeDataFrameListener(listener);
        table.setValueAt(3, 0, 0);
        // Only the first edit is heard, since the second comes after removal.
        Assert.assertEquals(1, heard.size());

        final DelegatedDataFrame<Integer, String, Object> delegated = new DelegatedDataFrame<Integer, String, Object>();
        delegated.addDataFrameListener(listener);
        delegated.setDelegate(frame);
        Assert.assertEquals(3, delegated.getValueAt(0, "a"));
        table.setValueAt(4, 0, 0);
        // The count rises from one to three across setDelegate and the table edit, so events of
        // the delegate reach listeners added to the delegating frame before it was set.
        Assert.assertEquals(3, heard.size());
        delegated.setDelegate(SwingDataFrameFactory.<Object>fromTableModel(new DefaultTableModel(new Object[][]{{"b"}}, new Object[]{"a"})));
        Assert.assertEquals("b", delegated.getValueAt(0, "a"));

        // The asynchronous view notifies on the timer's side, so the test waits on a latch for up
        // to five seconds instead of asserting right after addRow.
        final CountDownLatch updated = new CountDownLatch(1);
        final AsyncDataFrame<Integer, String, Object> async = new AsyncDataFrame<Integer, String, Object>(frame, new CPTimer(10));
        async.addDataFrameListener(new DataFrameListener<Integer, String>() {
            @Override
            public void dataFrameChanged(DataFrameEvent<Integer, String> event) {
                updated.countDown();
            }
        });
        table.addRow(new Object[]{5});
        Assert.assertTrue(updated.await(5, TimeUnit.SECONDS));
        Assert.assertEquals(2, async.getRowCount());
    }

    @Test
    public void printingAndPersistence() {
        final DataFrame<Integer, Object, Object> sales = FrameJobsTest.sales();
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // printSchema writes to System.out, so output is captured and the console stream restored
        // in finally even if printing throws.
        System.setOut(new PrintStream(out));
        try {
            sales.printSchema();
        } finally {
            System.setOut(console);
        }
        Assert.assertTrue(out.toString().startsWith("Country: Object"));
        final ByteArrayOutputStream html = new ByteArrayOutputStream();
        // With the flag true the output is expected as HTML with a header cell per column.
        sales.print(new PrintStream(html), "Sales", true);
        Assert.assertTrue(html.toString().contains("<th>Quantity</th>"));

        final DataFrame<Integer, String, Object> frame = (DataFrame) sales;
        final Element root = new Element() {
        };
        final DataSourceContentBuilder builder = new DataSourceContentBuilder();
        builder.setDataFrame(frame);
        builder.addDataFrame("other", frame);
        builder.addElement(ApplicationModelFactory.MOLAP_V1, root);
        final DataSourceContent content = builder.build();
        // assertSame shows the built content returns the very instances given to the builder, for
        // the default frame, the named frame and the root element.
        Assert.assertSame(frame, content.getDataFrame());
        Assert.assertSame(frame, content.getDataFrame("other"));
        Assert.assertSame(root, content.getRootElement(ApplicationModelFactory.MOLAP_V1));
    }
}
