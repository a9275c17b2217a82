/*
 * Holds a code, a label and flags; code-based constructors leave the label empty, label-based ones
 * set code to -1, and flags default to 0.
 */
package com.lanlazo.misnap.values;

public class Descriptor {
    public final int code;
    public final String label;
    public final int flags;

    public Descriptor(int code) { this(code, 0); }
    public Descriptor(int code, int flags) { this(code, "", flags); }
    private Descriptor(int code, String label, int flags) {
        this.code = code;
        this.label = label;
        this.flags = flags;
    }

    public Descriptor(String label) { this(label, 0); }
    public Descriptor(String label, int flags) { this(-1, label, flags); }
}
