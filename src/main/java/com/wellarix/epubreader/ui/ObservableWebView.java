package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with no horizontal scrollbar and no overscroll effect. Every constructor applies this,
 * including inflation from XML.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
        initialize();
    }

    public ObservableWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public ObservableWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize();
    }

    public void initialize() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

}
