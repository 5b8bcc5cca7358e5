/*
 * Wraps a TableModel as a data frame; the raw cast lets the Object-valued frame be typed with any
 * value type V.
 */
package com.daltevex.molap.dataframe.swing;

import com.daltevex.molap.dataframe.DataFrame;

import javax.swing.table.TableModel;

public class SwingDataFrameFactory {
    public static <V> DataFrame<Integer, String, V> fromTableModel(TableModel tableModel) {
        return (DataFrame<Integer, String, V>) (DataFrame) new TableModelDataFrame(tableModel);
    }
}
