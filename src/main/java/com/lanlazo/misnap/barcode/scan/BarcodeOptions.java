/*
 * Barcode scan options whose constructor takes a result code and discards it.
 */
package com.lanlazo.misnap.barcode.scan;

public class BarcodeOptions {
    public BarcodeOptions(int resultCode) {
    }
}
