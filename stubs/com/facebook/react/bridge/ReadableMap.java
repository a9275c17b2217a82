// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.bridge;

/** An object passed from JavaScript. */
public interface ReadableMap {
    boolean hasKey(String name);

    int getInt(String name);

    String getString(String name);
}
