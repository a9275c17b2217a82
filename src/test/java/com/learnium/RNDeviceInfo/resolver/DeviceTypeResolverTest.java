/*
 * Builds DeviceTypeResolver on the Robolectric application under screen qualifiers and checks the
 * type it reports: a 360dp smallest width is a handset, 600dp is a tablet, and a TV hardware
 * feature gives TV even on a 600dp screen.
 */
package com.learnium.RNDeviceInfo.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.learnium.RNDeviceInfo.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeResolverTest {

    @Test
    @Config(qualifiers = "sw360dp-w360dp-h640dp")
    public void phoneIsAHandset() {
        DeviceTypeResolver deviceInfo = new DeviceTypeResolver(RuntimeEnvironment.getApplication());
        assertEquals(DeviceType.HANDSET, deviceInfo.getDeviceType());
        assertFalse(deviceInfo.isTablet());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void sw600dpIsATablet() {
        DeviceTypeResolver deviceInfo = new DeviceTypeResolver(RuntimeEnvironment.getApplication());
        assertEquals(DeviceType.TABLET, deviceInfo.getDeviceType());
        assertTrue(deviceInfo.isTablet());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void fireTvFeatureWinsOverTheScreen() {
        // The feature is set on the shadow package manager before the resolver is built, so it is
        // present whenever the resolver reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("amazon.hardware.fire_tv", true);
        assertEquals(DeviceType.TV, new DeviceTypeResolver(RuntimeEnvironment.getApplication()).getDeviceType());
    }
}
