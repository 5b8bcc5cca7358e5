/*
 * Combines two frames into one whose rows are pairs of a left and a right row key chosen by a
 * recipe. The recipe builds the row and column indexes on first request, and they are cached, so
 * later changes to the source frames are not seen. Each cell is read from the left frame when that
 * frame has the column. Otherwise it comes from the right frame using the pair's right key.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.PairKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.ArrayList;
import java.util.List;

public class JoinDataFrame<L, R, C, V> extends AbstractDataFrame<PairKey<L, R>, C, V> {
    private final DataFrame<L, C, V> leftDataFrame;
    private final DataFrame<R, C, V> rightDataFrame;
    private final JoinRecipe<L, R, C> recipe;

    private UniqueIndex<PairKey<L, R>> rowIndex;
    private UniqueIndex<C> columnIndex;

    public JoinDataFrame(DataFrame<L, C, V> leftDataFrame, DataFrame<R, C, V> rightDataFrame, JoinRecipe<L, R, C> recipe) {
        this.leftDataFrame = leftDataFrame;
        this.rightDataFrame = rightDataFrame;
        this.recipe = recipe;
    }

    @Override
    public Class getRowClass(PairKey<L, R> rowKey) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(C columnKey) {
        // A column present in both frames resolves to the left frame.
        if (leftDataFrame.getColumnIndex().contains(columnKey)) {
            return leftDataFrame.getColumnClass(columnKey);
        } else {
            return rightDataFrame.getColumnClass(columnKey);
        }
    }

    @Override
    public V getValueAt(PairKey<L, R> rowKey, C columnKey) {
        if (leftDataFrame.getColumnIndex().contains(columnKey)) {
            return leftDataFrame.getValueAt(rowKey.getLeft(), columnKey);
        } else {
            return rightDataFrame.getValueAt(rowKey.getRight(), columnKey);
        }
    }

    @Override
    public Series<C, ?> getRow(PairKey<L, R> rowKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    public UniqueIndex<PairKey<L, R>> getRowIndex() {
        if (rowIndex == null) {
            rowIndex = recipe.buildRowIndex(leftDataFrame, rightDataFrame);
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe.buildColumnIndex(leftDataFrame, rightDataFrame);
        }
        assert columnIndex != null;
        return columnIndex;
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        throw new UnsupportedOperationException();
    }

    public static class LeftJoinRecipe<L, R, C> implements JoinRecipe<L, R, C> {
        private final C on;

        public LeftJoinRecipe(C on) {
            this.on = on;
        }

        @Override
        public UniqueIndex<PairKey<L, R>> buildRowIndex(DataFrame<L, C, ?> leftDataFrame, DataFrame<R, C, ?> rightDataFrame) {
            List<PairKey<L, R>> pairKeys = new ArrayList<>();

            // A right row is kept when its value in the join column is a left row key, e.g. right
            // row 7 with join value "A1" gives PairKey("A1", 7) if the left frame has row "A1".
            // Right rows without a match are dropped, and a left row appears once per matching
            // right row.
            for (R rightKey : rightDataFrame.rows()) {
                L leftKey = (L) rightDataFrame.getValueAt(rightKey, on);
                if (leftDataFrame.getRowIndex().contains(leftKey)) {
                    pairKeys.add(new PairKey<>(leftKey, rightKey));
                }
            }

            return new DefaultUniqueIndex<>(pairKeys);
        }

        @Override
        public UniqueIndex<C> buildColumnIndex(DataFrame<L, C, ?> leftDataFrame, DataFrame<R, C, ?> rightDataFrame) {
            // Unions the left columns with the right columns minus the join column, since the join
            // column's values are already carried as the pair's left key.
            return leftDataFrame.getColumnIndex().union(rightDataFrame.getColumnIndex().difference(new DefaultUniqueIndex<>(on)));
        }
    }

    public interface JoinRecipe<L, R, C> {
        UniqueIndex<PairKey<L, R>> buildRowIndex(DataFrame<L, C, ?> leftDataFrame, DataFrame<R, C, ?> rightDataFrame);

        UniqueIndex<C> buildColumnIndex(DataFrame<L, C, ?> leftDataFrame, DataFrame<R, C, ?> rightDataFrame);
    }
}
