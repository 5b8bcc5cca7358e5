/*
 * Holds two values as an immutable pair key. Two pairs are equal when both sides match by
 * Objects.equals, so null sides are allowed, and the hash code combines both sides in a way that
 * agrees with that equality.
 */
package com.daltevex.molap.index;

import java.util.Objects;

/**
 * A pair consisting of two elements.
 *
 */
public final class PairKey<L,R> {

    private final L left;
    private final R right;

    public PairKey(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public final L getLeft() {
        return left;
    }

    public final R getRight() {
        return right;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PairKey pairKey = (PairKey) o;

        if (!Objects.equals(left, pairKey.left)) return false;
        if (!Objects.equals(right, pairKey.right)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(left, right);
    }
}
