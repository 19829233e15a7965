// Replaces BridgeWebView of the JsBridge library (com.github.lzyzsd.jsbridge). The app uses it as a plain
// WebView (getSettings, loadUrl, setWebChromeClient) and registers no bridge handler, so it is a WebView
// that a layout can inflate.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
