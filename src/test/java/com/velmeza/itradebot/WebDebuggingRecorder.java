package com.velmeza.itradebot;

import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping each value the app sets for remote debugging of its pages (a static Kotlin cannot declare here). */
@Implements(WebView.class)
public class WebDebuggingRecorder extends ShadowWebView {
    static final List<Boolean> debugging = new ArrayList<>();

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging.add(enabled);
    }
}
