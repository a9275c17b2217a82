/*
 * Hosts a React Native screen inside a plain Activity. `onCreate` builds a `ReactInstanceManager`
 * from the autolinked packages plus app-specific ones. It picks initial props from the "type"
 * intent extra and starts the "RNApp" component. Back presses, pause, resume, destroy and activity
 * results are forwarded to the manager. That forwarding is how native modules such as the capture
 * module receive their results. `Factory.createIntent` is how callers set the "type" extra.
 */
package com.garberen.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.soloader.SoLoader;
import com.garberen.android.AppReactPackage;
import com.garberen.android.misnap.MiSnapPackage;
import com.garberen.android.ui.login.LoginReactPackage;
import com.garberen.android.util.BundleFactory;
import com.pelleza.PlaidPackage;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReactNativeActivity extends Activity implements DefaultHardwareBackBtnHandler {

    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;

    /**
     * Tags the overlay-permission settings request; its result also passes through
     * `onActivityResult` to the manager.
     */
    private static final int REQUEST_CODE_OVERLAY = 1;
    public static final Factory Companion = new Factory();

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here delivers results to module listeners, for example the capture module's
        // request code 30121.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The manager is null only until `onCreate` has built it.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overlay permission exists only on API 23 and up; when missing, the settings screen opens
        // but setup continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(serviceIntent, REQUEST_CODE_OVERLAY);
            }
        }

        // Native libraries must be loaded before the root view and manager are created.
        SoLoader.init(this, false);
        reactRootView = new ReactRootView(this);

        ArrayList<ReactPackage> packageList = new PackageList(getApplication()).getPackages();
        // A mutable copy is needed so the extra packages can be appended.
        List<ReactPackage> packages = CollectionsKt.toMutableList(packageList);
        // Register the additional packages with the activity
        CollectionsKt.addAll(packages,
                new ReactPackage[]{
                        new io.invertase.firebase.app.ReactNativeFirebaseAppPackage(),
                        new LoginReactPackage(),
                        new AppReactPackage(),
                        new PlaidPackage(),
                        new MiSnapPackage()
                });

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        builder.setApplication(getApplication());
        builder.setCurrentActivity(this);
        builder.setBundleAssetName("index.android.bundle");
        builder.setJSMainModulePath("index");
        builder.addPackages(packages);
        // Developer support is off, so the JavaScript bundle is loaded from the
        // "index.android.bundle" asset.
        builder.setUseDeveloperSupport(false);
        builder.setInitialLifecycleState(LifecycleState.RESUMED);
        reactInstanceManager = builder.build();
        String screenComp;
        if (getIntent() != null) {
            Intent intent = getIntent();
            Bundle intentBundle = intent.getExtras();
            // `String.valueOf` turns a missing "type" into "null", which matches no case below.
            screenComp = String.valueOf(intentBundle.get("type"));
        } else {
            screenComp = "";
        }
        Bundle bundle = new Bundle();

        // Each known type replaces the empty bundle with factory-built props; any other value
        // keeps it empty.
        switch (screenComp) {
            case "okta_login":
                bundle = BundleFactory.Companion.buildUserScreenProps(this);
                break;
            case "terms_condition":
                bundle = BundleFactory.Companion.buildResidentProps(this);
                break;
            case "payment":
                bundle = BundleFactory.Companion.buildThemeProps(this);
                break;
        }

        // Always added so JavaScript can route; `createIntent(ctx, "payment")` yields theme props
        // plus `screenComp` "payment".
        bundle.putString("screenComp", screenComp);

        reactRootView.startReactApplication(reactInstanceManager, "RNApp", bundle);
        setContentView(reactRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Host destroy goes to the manager before the root view is unmounted.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the developer options dialog and is consumed; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }
    }

    public static final class Factory {
        /**
         * Puts the screen selector under "type", the key `onCreate` reads.
         */
        public final Intent createIntent(Context context, String type) {
            return new Intent(context, ReactNativeActivity.class).putExtra("type", type);
        }

        private Factory() {
        }

    }
}
