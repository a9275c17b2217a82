// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. It creates each package's
// native modules in a context whose current activity is the host, forwards activity results to
// the modules' listeners, follows the host's lifecycle, and hands each back press back to the host,
// as React Native does when JavaScript does not handle it. ReactRootView records the component and
// props started.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final List<ReactPackage> packages;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backHandler;
    private boolean modulesCreated;
    private int devOptionsRequests;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        reactContext = new ReactApplicationContext(builder.application);
        reactContext.setCurrentActivity(builder.currentActivity);
        packages = Collections.unmodifiableList(builder.packages);
        lifecycleState = builder.initialLifecycleState;
        if (builder.currentActivity instanceof DefaultHardwareBackBtnHandler)
            backHandler = (DefaultHardwareBackBtnHandler) builder.currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Creates the packages' native modules once, when the first root view starts. */
    void createReactContext() {
        if (modulesCreated)
            return;
        modulesCreated = true;
        for (ReactPackage reactPackage : packages)
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
    }

    public ReactApplicationContext getCurrentReactContext() {
        return modulesCreated ? reactContext : null;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** How often the developer menu was asked for (the menu key). */
    public int getDevOptionsRequests() {
        return devOptionsRequests;
    }

    /** Back pressed: JavaScript has no handler here, so the press goes back to the host. */
    public void onBackPressed() {
        if (backHandler != null)
            backHandler.invokeDefaultOnBackPressed();
    }

    /** The host is destroyed. */
    public void onHostDestroy(Activity activity) {
        if (activity == reactContext.getCurrentActivity()) {
            lifecycleState = LifecycleState.BEFORE_CREATE;
            reactContext.setCurrentActivity(null);
        }
    }

    /** The host is paused. */
    public void onHostPause(Activity activity) {
        // The activity argument is ignored in this stub; React Native checks that it is the
        // current activity.
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /** The developer menu (menu key). */
    public void showDevOptionsDialog() {
        // This stub only counts requests; React Native shows the developer menu when developer
        // support is on.
        devOptionsRequests++;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        reactContext.setCurrentActivity(activity);
        this.backHandler = backHandler;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
