/*
 * Adapts an existing data frame as a re-mapped recipe, so the view built from it has exactly the
 * same row and column indexes as that frame, with nothing dropped or reordered.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.ReMappedRecipe;
import com.daltevex.molap.index.UniqueIndex;

final class RootDataFrameRecipe<Row, Column, Value> implements ReMappedRecipe<Row, Column> {
    private final DataFrame<Row, Column, Value> dataFrame;

    public RootDataFrameRecipe(final DataFrame<Row, Column, Value> dataFrame) {
        this.dataFrame = dataFrame;
    }

    @Override
    public UniqueIndex<Row> buildRowIndex() {
        return dataFrame.getRowIndex();
    }

    @Override
    public UniqueIndex<Column> buildColumnIndex() {
        return dataFrame.getColumnIndex();
    }
}
