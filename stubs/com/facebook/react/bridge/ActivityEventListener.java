// Stand-in for React Native, whose engine (native code) and JS bundle cannot run here: a plain host
// with the members the app calls, no JS. See ReactInstanceManager.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Hears the results of activities that modules start, as the host forwards them. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
