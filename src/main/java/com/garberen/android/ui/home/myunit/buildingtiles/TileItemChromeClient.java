/*
 * Chrome client for script tiles whose console-message handler passes every message to the default
 * WebChromeClient behaviour and returns its result.
 */
package com.garberen.android.ui.home.myunit.buildingtiles;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class TileItemChromeClient extends WebChromeClient {
    TileItemChromeClient() {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
}
