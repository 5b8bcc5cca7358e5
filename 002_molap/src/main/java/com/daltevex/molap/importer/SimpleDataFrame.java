package com.daltevex.molap.importer;

import com.daltevex.molap.dataframe.AbstractMutableDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.type.convert.AutoConverter;
import com.daltevex.type.convert.TypeConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleDataFrame extends AbstractMutableDataFrame<Integer,String,Object> {

    private DefaultUniqueIndex<String> columnIndex;
    private UniqueIndex<Integer> rowIndex;
    private Object[][] values;

    private Class[] columnClasses;



    public SimpleDataFrame(DataFrame reader, AutoConverter autoConverter) {
        final String[] columnNames = new String[reader.getColumnCount()];
        columnClasses = new Class[reader.getColumnCount()];

        for (int i = 0; i < reader.getColumnCount(); i++) {
            Object columnName;
            if ((columnName = reader.getColumnName(reader.getColumnKey(i))) != null) {
                columnNames[i] = columnName.toString();
            }
            else {
                columnNames[i] = null;
            }
            columnClasses[i] = reader.getColumnClass(reader.getColumnKey(i));
        }

        {
            values = new Object[reader.getRowCount()][reader.getColumnCount()];
            for (int i = 0; i < reader.getRowCount(); i++) {
                for (int j = 0; j < reader.getColumnCount(); j++) {
                    final Object valueAt = reader.getValueAt(reader.getRowKey(i), reader.getColumnKey(j));
                    if (i > 0 && values[i - 1][j] != null && values[i - 1][j].equals(valueAt)) {
                        values[i][j] = values[i - 1][j];  // to save memory
                    }
                    else {
                        values[i][j] = valueAt;
                    }
                }
            }
        }

        String[] columns = new String[columnNames.length];

        Set columnNameSet = new HashSet();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                columns[i] = columnNames[i].intern();
                while (columnNameSet.contains(columns[i])) {
                    columns[i] += "-0";  // to make unique
                }
                columnNameSet.add(columns[i]);
            }
            else {
                columns[i] = Integer.toString(i);
            }
        }
        columnIndex = new DefaultUniqueIndex(columns);
        rowIndex = new IntegerRangeUniqueIndex(0, values.length-1);

        if (autoConverter != null) {
            convertColumns(autoConverter);
        }
    }


    public SimpleDataFrame(final DataFrameReader reader, final AutoConverter autoConverter) {
        final String[] columnNames = new String[reader.getColumnCount()];
        columnClasses = new Class[reader.getColumnCount()];

        for (int i = 0; i < reader.getColumnCount(); i++) {
            Object columnName;
            if ((columnName = reader.getColumnName(i)) != null) {
                columnNames[i] = columnName.toString();
            }
            else {
                columnNames[i] = null;
            }
            columnClasses[i] = reader.getClass(i);
        }

        Object[] previousLine = null;
        if (reader.getRowCount() == -1) {
            final List<Object[]> linesList = new ArrayList();
            while (reader.hasMoreRow()) {
                reader.nextRow();
                if (reader.hasMoreColumn()) {
                    final Object[] line = new Object[reader.getColumnCount()];
                    boolean isEmpty = true;
                    for (int j = 0; j < reader.getColumnCount(); j++) {
                        if (reader.hasMoreColumn()) {
                            Object next = reader.nextColumn();
                            if (next != null) {
                                line[j] = next;
                                if (previousLine != null && previousLine[j] != null && previousLine[j].equals(line[j])) {
                                    line[j] = previousLine[j];
                                }
                                isEmpty = false;
                            }
                        }
                        else {
                            line[j] = null;
                        }
                    }
                    if (!isEmpty) {
                        linesList.add(line);
                        previousLine = line;
                    }
                }
            }

            values = new Object[linesList.size()][];
            for (int i = 0; i < linesList.size(); i++) {
                values[i] = linesList.get(i);
            }
        }

        else {
            values = new Object[reader.getRowCount()][reader.getColumnCount()];
            for (int i = 0; i < reader.getRowCount(); i++) {
                for (int j = 0; j < reader.getColumnCount(); j++) {
                    Object next = reader.nextColumn();
                    Object valueAt = next;
                    if (i > 0 && values[i - 1][j] != null && values[i - 1][j].equals(valueAt)) {
                        values[i][j] = values[i - 1][j];  // to save memory
                    }
                    else {
                        values[i][j] = valueAt;
                    }
                }
                reader.nextRow();
            }
        }

        String[] columns = new String[columnNames.length];

        Set columnNameSet = new HashSet();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i] != null) {
                columns[i] = columnNames[i].intern();
                while (columnNameSet.contains(columns[i])) {
                    columns[i] += "-0";  // to make unique
                }
                columnNameSet.add(columns[i]);
            }
            else {
                columns[i] = Integer.toString(i);
            }
        }
        columnIndex = new DefaultUniqueIndex(columns);
        rowIndex = new IntegerRangeUniqueIndex(0, values.length-1);

        if (autoConverter != null && !reader.isHasClassHeader()) {
            convertColumns(autoConverter);
        }
    }

    @Override
    public DefaultUniqueIndex<String> getColumnIndex() {
        return columnIndex;
    }

    @Override
    public UniqueIndex<Integer> getRowIndex() {
        return rowIndex;
    }

    @Override
    public Class getRowClass(Integer row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(String column) {
        return columnClasses[getColumnIndex().getAddress(column)];
    }

    @Override
    public Object getValueAt(Integer row, String column) {
        return values[row][getColumnIndex().getAddress(column)];
    }

    @Override
    public void setValueAt(Integer row, String column, Object value) {
        if (values[row][getColumnIndex().getAddress(column)] != value) {
            values[row][getColumnIndex().getAddress(column)] = value;
            notifyDataFrameChanged(new DataFrameEvent(null, null, true));
        }
    }

    @Override
    public Series<String, ?> getRow(Integer row) {
        return null;
    }

    @Override
    public DataFrame join(Series series, String[] column) {
        return null;
    }

    private void convertColumns(final AutoConverter converter) {
        boolean changed = false;
        for (int i = 0; i < getColumnCount(); i++) {
            final int column = i;
            changed |= converter.convert(new TypeConverter.Input() {
                @Override
                public final Class getType() {
                    return getColumnClass(getColumnKey(column));
                }

                @Override
                public final Object get(int index) {
                    return getValueAt(index, getColumnKey(column));
                }

                @Override
                public final int size() {
                    return getRowCount();
                }
            }, new TypeConverter.Output() {
                @Override
                public final void setType(Class type) {
                    columnClasses[column] = type;
                }

                @Override
                public final void set(int index, Object value) {
                    values[index][column] = value;
                }
            });
        }
        if (changed) {
            notifyDataFrameChanged(new DataFrameEvent(null, null, true));
        }
    }

}
