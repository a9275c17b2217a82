// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.bridge;

/** The answer a module method gives back to JavaScript. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
