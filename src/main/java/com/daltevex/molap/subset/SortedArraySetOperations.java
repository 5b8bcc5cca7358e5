package com.daltevex.molap.subset;

import com.daltevex.molap.colection.Lists;

import gnu.trove.list.TIntList;

import java.util.Arrays;

/**
 * Implementation of sorted array set operations.
 *
 */
public class SortedArraySetOperations {

    /**
     * Returns a sorted array with elements from 0 to size-1 that are not contained in the indices array.
     *
     *
     * @param size       the number of elements to consider
     * @param indices    sorted indices to exclude
     * @return int[] indices
     */
    public static int[] diffSortedTIntArrays(int size, int[] indices) {
        // indices must be sorted, distinct and within [0, size); otherwise the result length is
        // wrong and writes can run past it. Size 5 with indices {1, 3} gives {0, 2, 4}.
        final int[] result = new int[size - indices.length];

        int out = 0;
        int currentIndex = 0;

        for(int l = 0; l < size; l++) {
            if(currentIndex < indices.length && indices[currentIndex] <= l) {
                currentIndex++;
            } else {
                result[out++] = l;
            }
        }

        return result;
    }

    /**
     * Returns a sorted list with elements from 0 to size-1 that are not contained in the indices array.
     * @param size the number of elements to consider
     * @param indices sorted indices to exclude
     * @return the remaining indices
     */
    public static int[] diffSortedTIntList(int size, int[] indices) {
        // Same walk as above, but the list grows as needed instead of relying on an exact length.
        TIntList result = Lists.createTIntArrayList(size - indices.length);

        int currentIndex = 0;

        for(int l = 0; l < size; l++) {
            if(currentIndex < indices.length && indices[currentIndex] <= l) {
                currentIndex++;
            } else {
                result.add(l);
            }
        }

        return result.toArray();
    }

    /**
     * Returns a sorted list with elements from a that are not contained in b.
     * This method requires a & b to be sorted.
     *
     */
    public static int[] diffSortedTIntList(final int[] a, final int[] b) {
        // Null a yields null. Null b returns a itself, not a copy.
        if(a == null) {
            return null;
        }
        if(b == null) {
            return a;
        }

        TIntList complement = Lists.createTIntArrayList(Math.max(a.length, b.length));

        int positionA = 0, positionB = 0;

        // Each element of b cancels at most one equal element of a, so extra duplicates in a
        // survive. a {1, 2, 2, 4} minus b {2, 3} gives {1, 2, 4}.
        while(positionA < a.length && positionB < b.length) {
            if(a[positionA] < b[positionB]) {
                complement.add(a[positionA]);
                positionA++;
            } else if(a[positionA] > b[positionB]) {
                positionB++;
            } else {
                positionA++;
                positionB++;
            }
        }

        while(positionA < a.length) {
            complement.add(a[positionA]);
            positionA++;
        }

        return complement.toArray();
    }

    public static int[] unionSortedTIntList(final int[] a, final int[] b) {
        // Duplicates within either input collapse to one entry as well. Null inputs are not
        // handled.
        TIntList union = Lists.createTIntArrayList(Math.max(a.length, b.length));

        int positionA = 0, positionB = 0;

        while(positionA < a.length && positionB < b.length) {
            /* remove duplicates */
            int next = a[positionA] < b[positionB] ? a[positionA++] : b[positionB++];
            while(positionA < a.length && a[positionA] == next) positionA++;
            while(positionB < b.length && b[positionB] == next) positionB++;
            union.add(next);
        }

        while(positionA < a.length) {
            int next = a[positionA++];
            while(positionA < a.length && a[positionA] == next) positionA++;
            union.add(next);
        }

        while(positionB < b.length) {
            int next = b[positionB++];
            while(positionB < b.length && b[positionB] == next) positionB++;
            union.add(next);
        }

        return union.toArray();
    }

    /**
     * Returns the union of two sorted arrays a and b.
     * Caution: a and b have to be sorted!
     *
     * @param a first sorted array
     * @param b second sorted array
     * @return the sorted union without duplicates
     */
    public static int[] unionSortedArrays(final int[] a, final int[] b) {
        // These checks run only when assertions are enabled.
        assert a != null;
        assert b != null;

        // The sum of both lengths bounds the union; copyOf trims the unused tail.
        final int[] union = new int[a.length + b.length];

        int positionA = 0, positionB = 0, positionUnion = 0;

        while(positionA < a.length && positionB < b.length) {
            /* remove duplicates */
            int next = a[positionA] < b[positionB] ? a[positionA++] : b[positionB++];
            while(positionA < a.length && a[positionA] == next) positionA++;
            while(positionB < b.length && b[positionB] == next) positionB++;
            union[positionUnion++] = next;
        }

        while(positionA < a.length) {
            int next = a[positionA++];
            while(positionA < a.length && a[positionA] == next) positionA++;
            union[positionUnion++] = next;
        }

        while(positionB < b.length) {
            int next = b[positionB++];
            while(positionB < b.length && b[positionB] == next) positionB++;
            union[positionUnion++] = next;
        }

        return Arrays.copyOf(union, positionUnion);
    }

    /**
     * Returns the intersection of two sorted arrays a and b.
     * Caution: a and b have to be sorted!
     *
     * @param a first sorted array
     * @param b second sorted array
     * @return the sorted intersection without duplicates
     */
    public static int[] intersectSortedArrays(final int[] a, final int[] b) {
        assert a != null;
        assert b != null;

        // The intersection cannot be longer than the shorter input; the unused tail is trimmed on
        // return.
        final int[] intersect = new int[Math.min(a.length, b.length)];

        int positionA = 0, positionB = 0, positionIntersect = 0;

        // a {1, 2, 2, 5} and b {2, 2, 5} give {2, 5}.
        while(positionA < a.length && positionB < b.length) {
            if(a[positionA] < b[positionB]) {
                positionA++;
            } else if(a[positionA] > b[positionB]) {
                positionB++;
            } else {
                // Both lists share the same number.
                // In order to avoid setting twice the same bit in the intersetc list we check the last set number
                // if it is not the same as the current one
                if(positionIntersect == 0 || a[positionA] != intersect[positionIntersect-1]) {
                    intersect[positionIntersect++] = a[positionA];
                }
                positionA++;
                positionB++;
            }

        }

        return Arrays.copyOfRange(intersect, 0, positionIntersect);
    }
}
