/*
 * Holds a method name and an enabled flag, which only the two-argument constructor can set true.
 */
package com.lanlazo.misnap.values;

public class Request {
    public String method;
    public final boolean enabled;

    public Request(String method, boolean enabled) {
        this.method = method;
        this.enabled = enabled;
    }

    public Request(String method) {
        this.method = method;
        this.enabled = false;
        // Any method other than GET or SET, such as POST, becomes GET; a null method throws
        // NullPointerException here.
        if (!(this.method.equals("GET") || this.method.equals("SET")))
            this.method = "GET";
    }
}
