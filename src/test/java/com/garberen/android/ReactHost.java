/*
 * Test helpers for React Native: start builds a ReactInstanceManager bound to the activity with
 * the given packages, already in the resumed state, and starts the "RNApp" component in a new root
 * view; map and Answer take the place of the arguments and promises native modules get from
 * JavaScript.
 */
package com.garberen.android;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The React host as the app sets it up, and what JavaScript hands the modules: arguments and promises. */
public final class ReactHost {

    public static ReactInstanceManager start(Activity activity, ReactPackage... packages) {
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(activity.getApplication())
                .setCurrentActivity(activity).addPackages(Arrays.asList(packages))
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        new ReactRootView(activity).startReactApplication(manager, "RNApp", new Bundle());
        return manager;
    }

    /** A JS object of these key-value pairs. */
    public static ReadableMap map(Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        // Arguments alternate key and value, so map("id", 3, "name", "a") gives id=3 and name="a";
        // an odd count throws on the last key and a non-String key throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2)
            values.put((String) pairs[i], pairs[i + 1]);
        return new ReadableMap() {
            public boolean hasKey(String name) {
                return values.containsKey(name);
            }

            public int getInt(String name) {
                // Unboxes the stored Integer, so a missing key throws NullPointerException and a
                // value of another type ClassCastException.
                return (Integer) values.get(name);
            }

            public String getString(String name) {
                return (String) values.get(name);
            }
        };
    }

    /** A promise that keeps how it was settled. */
    public static final class Answer implements Promise {
        public boolean settled;
        public Object value;
        public String rejection;

        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        /**
         * A rejection keeps only the message and drops the code; value is left as it was.
         */
        public void reject(String code, String message) {
            settled = true;
            rejection = message;
        }
    }
}
