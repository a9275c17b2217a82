// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.bridge;

/** A native module that JavaScript finds by its name. */
public interface NativeModule {
    String getName();
}
