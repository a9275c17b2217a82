/*
 * Bounds ints to a range and cuts strings to a length, using a flag to record whether the input
 * was changed; callers read wasModified() right after clamp.
 */
package com.lanlazo.misnap.config;

public class Clamper {
    private boolean modified;

    /**
     * Sets or clears the flag on every call, e.g. clamp(7, 0, 4) returns 4 and sets it, while
     * clamp(3, 0, 4) returns 3 and clears it.
     */
    public int clamp(int value, int lower, int upper) {
        int ret;
        if (value < lower) {
            ret = lower;
            modified = true;
        } else if (value > upper) {
            ret = upper;
            modified = true;
        } else {
            ret = value;
            modified = false;
        }
        return ret;
    }

    public String truncate(String str, int length) {
        if (str.length() > length) {
            modified = true;
            return str.substring(0, length);
        } else {
            return str;
        }
    }

    public boolean wasModified() {
        return modified;
    }
}
