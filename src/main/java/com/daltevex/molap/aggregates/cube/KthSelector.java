package com.daltevex.molap.aggregates.cube;

import org.apache.commons.math3.util.MedianOf3PivotingStrategy;
import org.apache.commons.math3.util.PivotingStrategyInterface;

import java.util.Arrays;

/**
 * Implements in place selection algorithms for finding the Kth element of the array. This
 * implementation uses a {@link PivotingStrategyInterface} for choosing the index of
 * the pivot element. The {@link MedianOf3PivotingStrategy} is used by default.
 *
 */
public class KthSelector {

    /**
     * The strategy for choosing the pivot element
     */
    private final PivotingStrategyInterface pivotingStrategy;

    /**
     * Default constructor. The default pivoting strategy is {@link MedianOf3PivotingStrategy}.
     */
    public KthSelector() {
        pivotingStrategy = new MedianOf3PivotingStrategy();
    }

    /**
     * @param pivotingStrategy The strategy for choosing the pivot element
     */
    public KthSelector(PivotingStrategyInterface pivotingStrategy) {
        this.pivotingStrategy = pivotingStrategy;
    }

    /**
     * Returns the pivoting strategy used by this selector.
     *
     * @return the pivoting strategy object
     */
    public PivotingStrategyInterface getPivotingStrategy() {
        return pivotingStrategy;
    }

    /**
     * @param work        array to search for the Kth element.
     * @param pivotsHeap  memoizing array to avoid re-computing the positions
     *                    of the pivots of the previous subarrays in the recursive implementation of Quick
     *                    sort. At iteration k, pivotsHeap[k] marks the position of the next pivot for
     *                    the left half of the partition. Take a look at the code to see how it is
     *                    built. If pivotsHeap == null, then it is ignored.
     * @param k           index.
     * @return the kth smallest element of <code>work</code>. Note that the array
     *         will be reordered to place the n-th smallest value to position <code>k</code>
     *         with all lower indexed elements having a smaller (or equal value) and all
     *         higher indexed elements a larger one.
     */
    public double select(double[] work, int[] pivotsHeap, int k) {
        // k must lie in [0, work.length). The array is reordered in place.
        int begin = 0;
        int end = work.length;

        int heapIndex = 0;
        boolean haveHeap = pivotsHeap != null;
        while (true) {
            // Ranges of 15 or fewer elements are sorted outright. This requires k to lie within
            // [begin, end).
            if (end - begin <= 15) {
                Arrays.sort(work, begin, end);
                return work[k];
            }
            final int p;
            // A negative slot means "not computed yet", so callers must fill pivotsHeap with
            // negative values. Cached pivots are only valid for an array already partitioned by an
            // earlier call on the same data.
            if (haveHeap && (heapIndex < pivotsHeap.length) && pivotsHeap[heapIndex] >= 0) {
                p = pivotsHeap[heapIndex];
            } else {
                final int pivotIndex = pivotingStrategy.pivotIndex(work, begin, end);
                // partition
                p = partition(work, begin, end, pivotIndex);

                if (haveHeap && heapIndex < pivotsHeap.length) {
                    pivotsHeap[heapIndex] = p;
                }
            }
            if (k == p) {
                return work[k];
            } else if (k < p) {
                end = p;
                // Heap layout: the children of slot i are 2i+1 and 2i+2, so slot 0 leads to 1
                // (left) or 2 (right).
                final int lhsIndex = heapIndex * 2 + 1;
                heapIndex = haveHeap ? Math.min(lhsIndex, pivotsHeap.length) : Math.min(lhsIndex, end);
            } else {
                begin = p + 1;
                final int rhsIndex = heapIndex * 2 + 2;
                // Clamping to pivotsHeap.length stops cache reads and writes once the heap is
                // exhausted.
                heapIndex = haveHeap ? Math.min(rhsIndex, pivotsHeap.length) : Math.min(rhsIndex, end);
            }
        }
    }

    /**
     * Partitions the data in <code>work</code> between <code>from</code>
     * (inclusive) and <code>to</code> (exclusive) around the value at <code>pivot</code>.
     * All values strictly smaller than the pivot value will be placed in lower indices
     * while all values larger or (equal) will be placed in higher positions of the
     * <code>work</code> array while.
     *
     * @param work  work array data to be partitioned
     * @param xFrom inclusive index
     * @param xTo   exclusive index
     * @param pivot index of pivotal value used to do the partitioning
     * @return index of pivotal element after the partitioning. It holds <br>
     *         x[i] &lt pivot for i in [xFrom, pivot) and <br>
     *         x[i] &ge pivot for i in (pivot, xTo)
     */
    private int partition(double[] work, int xFrom, int xTo, int pivot) {
        double pivotValue = work[pivot];
        // swapping pivot with first element
        work[pivot] = work[xFrom];
        int i = xFrom + 1;
        int j = xTo - 1;
        while (i < j) {
            // in the loop, i represents the leftmost location
            // where elements above the pivot element are found
            // j represents the rightmost location where elements
            // below the pivot element are found
            // so the loop compares these elements to the pivot element
            // and exchanges those that are mispositioned with
            // respect to the pivot element (whose value is stored in pivotValue)
            while (i < j && Double.compare(work[j], pivotValue) > 0) {
                j--;
            }
            while (i < j && Double.compare(work[i], pivotValue) < 0) {
                i++;
            }
            if (i < j) {
                double d = work[i];

                work[i++] = work[j];
                work[j--] = d;
            }
        }
        //  the following if-then-else statement is to prepare for
        //  the exchange of the pivotValue with the element at location i
        //  note that even through the array is divided into element < pivot
        //  and elements > pivot, the elements at position i may be
        //  less than or greater than pivot
        if (i >= xTo || Double.compare(work[i], pivotValue) > 0) {
            i--;
        }
        work[xFrom] = work[i];
        work[i] = pivotValue;
        return i;
    }

}
