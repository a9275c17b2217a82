// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.uimanager;

/** A native view that JavaScript can place; the app's packages provide none. */
public abstract class ViewManager<T, C> {
    public abstract String getName();
}
