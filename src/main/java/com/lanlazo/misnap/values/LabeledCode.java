/*
 * Pairs a label with an int code; the constructor takes the label first.
 */
package com.lanlazo.misnap.values;

public class LabeledCode {
    public final int code;
    public final String label;

    public LabeledCode(String label, int code) {
        this.code = code;
        this.label = label;
    }
}
