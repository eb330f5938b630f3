/*
 * Robolectric tests that start Main and check what it does through its own entry points: the
 * JavaScript bridge the page calls, key events, the WebView's clients, ads, vibration and
 * configuration changes. Before each test, setUp builds a resumed activity and keeps its WebView
 * and the bridge registered under "android". RecordingWebView records every URL the WebView loads.
 * The helpers urls() and logged() first run whatever is queued on the main looper, so posted loads
 * and ad callbacks count before anything is asserted.
 */
package com.belmevex.android.kennzeichenFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTest.RecordingWebView.class)
public class MainTest {
    /** Keeps every URL the WebView is given, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A live list in call order that the shadow never clears; tests may clear it themselves.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps getLastLoadedUrl working for the tests that use it.
            super.loadUrl(url);
        }
    }

    private ActivityController<Main> controller;
    private Main main;
    private WebView webView;
    private Main.AndroidJavaScriptInterface android;

    @Before
    public void setUp() {
        // setup() carries the activity through create, start and resume, so the page load and the
        // banner already exist when a test begins.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webview);
        // The cast fails if an object of another type is registered under "android", the name the
        // page uses, as in android.loadAll('listed').
        android = (Main.AndroidJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private List<String> urls() {
        // Idling first runs work posted to the main looper, so loads posted by the code under test
        // are recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecordingWebView) Shadow.extract(webView)).urls;
    }

    private int logged(String tag, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        // Counts only exact message matches under the tag, after idling, so posted ad callbacks
        // have logged.
        return Collections.frequency(ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList(), message);
    }

    @Test
    public void startLoadsPackedPageAndShowsBanner() throws Exception {
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        ViewGroup layout = main.findViewById(R.id.mainLayout);
        // The WebView comes first and the banner second, so other tests can read the banner as
        // child 1.
        assertEquals(2, layout.getChildCount());
        assertEquals(webView, layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof AdView);
        try (InputStream page = main.getAssets().open("index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("android.loadAll('listed')"));
        }
    }

    @Test
    public void storedEntriesAreListedEscapedAndRemoved() {
        android.storeValue("key", "value");
        // The key holds a quote and a backslash: it's a\b must reach the page as 'it\'s a\\b',
        // with the quote escaped and the backslash doubled.
        android.storeValue("it's a\\b", "it's a\\b");
        android.loadAll("cb");
        String escaped = "javascript:cb('it\\'s a\\\\b','it\\'s a\\\\b')";
        List<String> urls = urls();
        // contains() is used because the order of stored entries is not asserted; the final
        // argument-free cb() marks the end of the list.
        assertTrue(urls.contains("javascript:cb('key','value')"));
        assertTrue(urls.contains(escaped));
        assertEquals("javascript:cb()", urls.get(urls.size() - 1));

        android.removeValue("key");
        // Clearing works because urls() returns the shadow's own list.
        urls.clear();
        android.loadAll("cb");
        // After removal only the escaped entry and the end marker remain, and this time the order
        // is checked exactly.
        assertEquals(List.of(escaped, "javascript:cb()"), urls());
    }

    @Test
    public void backKeyGoesToPageOnlyWhileCanceled() {
        android.cancelBackKey(true);
        // While the page cancels the back key, onKeyDown consumes it and calls the page's
        // onBackKey(), and the activity stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        List<String> urls = urls();
        assertEquals("javascript:onBackKey()", urls.get(urls.size() - 1));
        assertFalse(main.isFinishing());

        android.cancelBackKey(false);
        // A full down and up pair through dispatchKeyEvent is needed for the default back handling
        // to finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void httpsLinkOpensCustomTabAndFileLinkLoadsInWebView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the WebView does not load the https link; an ACTION_VIEW intent
        // carrying the URL is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/", tab.getDataString());

        // A packed-page link is also handled, but it is loaded into the WebView and starts no
        // activity; getNextStartedActivity already consumed the intent from the https case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html#about"));
        assertEquals("file:///android_asset/index.html#about", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void interstitialShowsLoadedAdThenLoadsAnother() {
        // The first interstitial is loaded during startup, so one onAdLoaded is logged before any
        // show.
        assertEquals(1, logged("KennzeichenFree", "onAdLoaded"));
        android.interstitial();
        // Showing logs under the tag "TAG" and then triggers a second load, which brings
        // onAdLoaded to 2.
        assertEquals(1, logged("TAG", "The ad was shown."));
        assertEquals(2, logged("KennzeichenFree", "onAdLoaded"));

        // With no active network, every later load fails with "No active network".
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This call still shows the ad loaded earlier (count 2); its reload then fails (first "No
        // active network"). The next call has no ad, logs "Interstitial not loaded" and tries
        // again (second failure).
        android.interstitial();
        assertEquals(2, logged("TAG", "The ad was shown."));
        android.interstitial();
        assertEquals(2, logged("TAG", "The ad was shown."));
        assertEquals(1, logged("KennzeichenFree", "Interstitial not loaded"));
        assertEquals(2, logged("KennzeichenFree", "No active network"));
    }

    @Test
    public void configurationChangeReplacesBanner() {
        ViewGroup layout = main.findViewById(R.id.mainLayout);
        View banner = layout.getChildAt(1);
        // A copy of the current configuration, changed only in orientation.
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The layout read before the change must afterwards still hold two children, with a new
        // AdView object in the banner slot.
        controller.configurationChange(landscape);
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(1) instanceof AdView);
        assertNotSame(banner, layout.getChildAt(1));
    }

    @Test
    public void vibratesAndAnswersVersion() {
        android.vibrate();
        // One vibrate() call produces a 500 ms vibration.
        assertEquals(500L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(Build.VERSION.SDK_INT, android.getVersion());
    }

    @Test
    public void alertIsConfirmedWithoutDialog() {
        boolean[] confirmed = {false};
        // The receiver records whether the page's alert was confirmed (true) or cancelled.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true tells the WebView the alert is handled; the result must already be
        // confirmed and no dialog may have been shown.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "file:///android_asset/index.html", "Please enter a key.", result));
        assertTrue(confirmed[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
