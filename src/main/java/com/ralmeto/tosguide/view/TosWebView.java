/*
 * WebView subclass whose destroy() turns off the built-in zoom controls before the WebView is torn
 * down; the one-argument constructor passes no attribute set.
 */
package com.ralmeto.tosguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TosWebView extends WebView {
    public TosWebView(Context context) {
        super(context, null);
    }

    public TosWebView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public void destroy() {
        getSettings().setBuiltInZoomControls(false);
        super.destroy();
    }
}
