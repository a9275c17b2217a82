/*
 * Holds one int in a public mutable field, first set by the constructor.
 */
package com.lanlazo.misnap.values;

public class Value {
    public int value;

    public Value(int value) {
        this.value = value;
    }
}
