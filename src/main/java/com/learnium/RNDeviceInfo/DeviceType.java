/*
 * Enumerates TV, HANDSET and TABLET, with UNKNOWN as a fourth value.
 */
package com.learnium.RNDeviceInfo;

public enum DeviceType {
    TV,
    HANDSET,
    TABLET,
    UNKNOWN
}
