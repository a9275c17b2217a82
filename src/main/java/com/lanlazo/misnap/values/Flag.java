/*
 * Marker type; its constructor takes a boolean and stores nothing.
 */
package com.lanlazo.misnap.values;

public class Flag {
    public Flag(boolean enabled) {}
}
