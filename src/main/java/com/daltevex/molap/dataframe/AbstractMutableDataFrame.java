/*
 * Mutable frame base that adds re-keying of rows. Both methods return a ReIndexedDataFrame over
 * this frame, built from a recipe whose row index comes from cell values and whose column index is
 * this frame's own. The recipe reads this frame through rows and getValueAt, so it sees whatever
 * values the frame holds when the recipe runs.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;

public abstract class AbstractMutableDataFrame<R, C, V> extends AbstractDataFrame<R, C, V> implements MutableDataFrame<R, C, V> {

    public MutableDataFrame<V, C, V> reindexRowsUsingColumn(final C column) {
        // The new row key of each row is that row's value in the given column.
        return new ReIndexedDataFrame<V, C, V>(this, new ReIndexRecipe<V, C>() {

            @Override
            public UniqueIndex<V> buildRowIndex() {
                // Keys are gathered in row iteration order, so the address of each key in the new
                // index matches the old row's position.
                V[] values = (V[]) new Object[getRowCount()];
                int i = 0;
                for(R row : rows()) {
                    values[i++] = getValueAt(row, column);
                }
                return new DefaultUniqueIndex<V>(values);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                return getColumnIndex();
            }
        });
    }

    @Override
    public MutableDataFrame<MultiKey, C, V> reindexRowsUsingColumns(final C... columns) {
        return new ReIndexedDataFrame<MultiKey, C, V>(this, new ReIndexRecipe<MultiKey, C>() {

            @Override
            public UniqueIndex<MultiKey> buildRowIndex() {
                // Builds one composite key per row from the values of the given columns, in the
                // order the columns were passed; for columns (a, b), a row with a=1 and b=2 gets
                // the key (1, 2).
                MultiKey[] keys = new MultiKey[getRowCount()];
                int i = 0;
                for (R row : rows()) {
                    Object[] keyElements = new Object[columns.length];
                    int index = 0;
                    for(C column : columns) {
                        keyElements[index++] = getValueAt(row, column);
                    }
                    MultiKey key = new MultiKey(keyElements);
                    keys[i++] = key;
                }
                return new DefaultUniqueIndex<MultiKey>(keys);
            }

            @Override
            public UniqueIndex<C> buildColumnIndex() {
                return getColumnIndex();
            }
        });
    }
}
