// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The context the modules live in: the host activity, its activity results, and the modules. */
public class ReactApplicationContext extends ContextWrapper {
    private final List<ActivityEventListener> listeners = new ArrayList<>();
    private final List<NativeModule> modules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        // This stub wraps the given context as it is; React Native wraps that context's
        // application context.
        super(base);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModules(List<NativeModule> created) {
        modules.addAll(created);
    }

    /** The module of this class that the packages created, as JavaScript would find it; null if none. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : modules)
            if (moduleClass.isInstance(module))
                return moduleClass.cast(module);
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : new ArrayList<>(listeners))
            listener.onActivityResult(activity, requestCode, resultCode, data);
    }
}
