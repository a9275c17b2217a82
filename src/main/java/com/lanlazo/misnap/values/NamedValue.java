/*
 * Pairs an int code with a name; the one-argument constructor uses an empty name.
 */
package com.lanlazo.misnap.values;

public class NamedValue {

    public final int code;
    public final String name;

    public NamedValue(int code) { this(code, ""); }
    public NamedValue(int code, String name) {
        this.code = code;
        this.name = name;
    }

}
