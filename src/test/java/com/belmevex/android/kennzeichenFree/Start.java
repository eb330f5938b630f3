/*
 * Launches Main once under Robolectric for a manual run and prints the URL the WebView last loaded
 * and each child of the main layout. It then carries the activity through pause, stop and destroy.
 */
package com.belmevex.android.kennzeichenFree;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts Main in Robolectric, its host here: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Sending ShadowLog to System.out puts the app's log lines in the same output as the
        // printed page and views.
        ShadowLog.stream = System.out;
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        WebView webView = main.findViewById(R.id.webview);
        System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
        ViewGroup layout = main.findViewById(R.id.mainLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            System.out.println("View: " + layout.getChildAt(i));
        }
        // Ending the lifecycle also runs Main's teardown, so failures there show up in this run.
        controller.pause().stop().destroy();
    }
}
