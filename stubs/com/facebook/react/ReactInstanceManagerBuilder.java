// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/** Builds the instance manager. */
public class ReactInstanceManagerBuilder {
    Application application;
    Activity currentActivity;
    LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
    final List<ReactPackage> packages = new ArrayList<>();

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        currentActivity = activity;
        return this;
    }

    /** The JS bundle's asset name. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        // Ignored in this stub, as are the module path and developer support; React Native loads
        // the bundle from them.
        return this;
    }

    /** The JS entry module's path. */
    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> packages) {
        this.packages.addAll(packages);
        return this;
    }

    /** Whether the developer tools are on. */
    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        initialLifecycleState = state;
        return this;
    }

    /** Builds the manager. */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
