package com.daltevex.molap.dataframe.swing;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameFactory;
import com.daltevex.molap.dataframe.DefaultDataFrame;

import javax.swing.table.TableModel;

public class SwingDataFrameFactory extends DataFrameFactory {
    public static <V> DataFrame<Integer, String, V> fromTableModel(TableModel tableModel) {
        return new DefaultDataFrame<>(tableModel);
    }
}
