// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

/**
 * The packages that React Native's toolchain links in from the JS project's dependencies. The JS
 * project is not part of this app, so it links none.
 */
public class PackageList {
    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // Always empty in this stub; React Native's generated list includes at least its main
        // package.
        return new ArrayList<>();
    }
}
