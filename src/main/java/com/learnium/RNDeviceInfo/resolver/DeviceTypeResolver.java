/*
 * Classifies the device as TV, tablet or handset by trying weaker signals in turn. A TV system
 * feature or the television UI mode wins first. Otherwise the configuration's smallest screen
 * width in dp decides. The physical diagonal from display metrics is used only when that width is
 * unavailable.
 */
package com.learnium.RNDeviceInfo.resolver;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.learnium.RNDeviceInfo.DeviceType;

public class DeviceTypeResolver {

  private final Context context;

  public DeviceTypeResolver(Context context) {
    this.context = context;
  }

  public DeviceType getDeviceType() {
    PackageManager packageManager = context.getPackageManager();
    // A vendor TV feature flag is checked before the UI mode.
    if (packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
      return DeviceType.TV;
    }
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    if (uiModeManager != null && uiModeManager.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) {
      return DeviceType.TV;
    }
    DeviceType smallestWidth = getDeviceTypeFromResourceConfiguration();
    // UNKNOWN here means smallestScreenWidthDp was 0, and only then does the physical-size
    // fallback run.
    if (smallestWidth != null && smallestWidth != DeviceType.UNKNOWN) {
      return smallestWidth;
    }
    return getDeviceTypeFromPhysicalSize();
  }

    // Classifies by the physical screen diagonal in inches.
    private DeviceType getDeviceTypeFromPhysicalSize() {
        DeviceType defaultType = DeviceType.UNKNOWN;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return defaultType;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics counts the full display including system bars; older APIs offer only
        // getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        // Pixels divided by dots per inch gives inches per side; for example, 1080 px at 400 dpi
        // is 2.7 in.
        double dpiWidth = ((double) displayMetrics.widthPixels) / displayMetrics.xdpi;
        double dpiHeight = ((double) displayMetrics.heightPixels) / displayMetrics.ydpi;
        // The diagonal comes from Pythagoras: sides of 2.7 and 5.4 in give about 6.04 in, which is
        // a handset.
        double screenSize = Math.sqrt(Math.pow(dpiWidth, 2.0d) + Math.pow(dpiHeight, 2.0d));
        if (screenSize >= 3.0d && screenSize <= 6.9d) {
            return DeviceType.HANDSET;
        }
        // A diagonal of exactly 6.9 counts as a handset. Anything under 3 or over 18 inches stays
        // UNKNOWN.
        return screenSize > 6.9d && screenSize <= 18.0d ? DeviceType.TABLET : defaultType;
    }

    private DeviceType getDeviceTypeFromResourceConfiguration() {
      int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
      if (smallestWidth == 0) {
        return DeviceType.UNKNOWN;
      }
      // The split is at 600 dp: 599 gives HANDSET and 600 gives TABLET.
      return smallestWidth >= 600 ? DeviceType.TABLET : DeviceType.HANDSET;
    }

    /**
     * Runs the full getDeviceType chain on every call.
     */
    public boolean isTablet() {
        return getDeviceType() == DeviceType.TABLET;
    }
}
