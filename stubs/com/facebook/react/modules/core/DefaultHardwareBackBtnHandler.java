// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.modules.core;

/** The host's own back handling, for back presses that JavaScript hands back. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
