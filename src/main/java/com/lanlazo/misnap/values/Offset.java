/*
 * Holds a single int offset in a final field set at construction.
 */
package com.lanlazo.misnap.values;

public class Offset {
    public final int offset;

    public Offset(int offset) {
        this.offset = offset;
    }
}
