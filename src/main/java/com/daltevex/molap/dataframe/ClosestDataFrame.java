/*
 * Builds a view of a source frame that keeps every source column but only a window of rows around
 * a list of center keys. The recipe collects up to before non-excluded rows preceding the first
 * center key, then the center keys, then up to after non-excluded rows following the last one. It
 * then tops up from further out toward desiredTotal.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable data frame that remaps rows and columns based on the closest elements or values.
 *
 */
public class ClosestDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

  public interface Excluder<R> {

    /**
     * Should the given row (or column) be excluded?
     *
     * @param key the key of the row or the column
     * @return true to exclude
     */
    boolean exclude(R key);
  }

  public ClosestDataFrame(final DataFrame<R, C, V> dataFrame, final List<R> center, final int before, final int after, final int desiredTotal, final Excluder<R> excluder) {
    super(dataFrame, new ReMappedRecipe<R, C>() {
      @Override
      public UniqueIndex<R> buildRowIndex() {
        // An empty center list fails here with NoSuchElementException from Optional.get.
        int centerAddress = dataFrame.getRowAddress(center.stream().findFirst().get());
        List<R> keys = new ArrayList<R>();

        int firstAddress = centerAddress;
        int lastAddress = centerAddress;

        int count = 0;
        for (int i = centerAddress - 1; i >= 0 ; i--) {
          if (count >= before) {
            break;
          }

          if (!excluder.exclude(dataFrame.getRowKey(i))) {
            keys.add(0, dataFrame.getRowKey(i));
            count++;
          }
          // Advances even past excluded rows, so the top-up pass below resumes beyond everything
          // already scanned instead of revisiting it.
          firstAddress = i;
        }

        // Center keys go in unfiltered, whatever the excluder returns.
        keys.addAll(center);
        // the rows after the center follow its last row
        centerAddress = lastAddress = dataFrame.getRowAddress(center.get(center.size() - 1));

        count = 0;
        for (int i = centerAddress + 1; i < dataFrame.getRowCount(); i++) {
          if (count >= after) {
            break;
          }

          if (!excluder.exclude(dataFrame.getRowKey(i))) {
            keys.add(dataFrame.getRowKey(i));
            count++;
          }
          lastAddress = i;
        }

        // The top-up fills from before first, then after. Example: ten rows, center [5], before 2,
        // after 2, desiredTotal 7, nothing excluded: the windows give 3..7 with firstAddress 3, so
        // rows 2 and 1 are prepended and the after loop adds none.
        if (desiredTotal > 0 && keys.size() < desiredTotal) {
          for (int i = firstAddress - 1; i >= 0 && keys.size() < desiredTotal; i--) {
            if (!excluder.exclude(dataFrame.getRowKey(i))) {
              keys.add(0, dataFrame.getRowKey(i));
            }
          }
          for (int i = lastAddress + 1; i < dataFrame.getRowCount() && keys.size() < desiredTotal; i++) {
            if (!excluder.exclude(dataFrame.getRowKey(i))) {
              keys.add(dataFrame.getRowKey(i));
            }
          }
        }

        return new DefaultUniqueIndex<R>(keys, true);
      }

      @Override
      public UniqueIndex<C> buildColumnIndex() {
        return dataFrame.getColumnIndex();
      }
    });

  }
}
