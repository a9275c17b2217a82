/*
 * Pairs an int code with a message, storing a null message as the empty string.
 */
package com.lanlazo.misnap.values;

public class CodeMessage {
    public final int code;
    public final String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }
}
