/*
 * Holds the outcome of a barcode scan as a single public Intent field.
 */
package com.lanlazo.misnap.barcode.scan;

import android.content.Intent;

public class BarcodeResult {
    public Intent intent;
}
