/*
 * Keeps only the first int; the second constructor argument is discarded.
 */
package com.lanlazo.misnap.values;

public class IntPair {
    public final int first;

    public IntPair(int first, int ignored) {
        this.first = first;
    }
}
