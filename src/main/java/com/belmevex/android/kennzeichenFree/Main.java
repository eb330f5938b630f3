/*
 * Hosts a single-page web app from the bundled assets in a WebView, shows a banner and
 * interstitial ads, and exposes a JavaScript bridge named "android". The page persists key/value
 * pairs in this activity's private SharedPreferences through the bridge, reads them back through
 * callbacks, and can ask for back-key handling, vibration and an interstitial. Bridge calls that
 * touch the WebView or ads are posted to mHandler so they run on the thread that created the
 * activity. The banner is rebuilt when the configuration changes, and the interstitial reloads
 * itself after each show.
 */
package com.belmevex.android.kennzeichenFree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Main extends Activity {
	
	private static final String LOG_TAG = "KennzeichenFree";
	/**
	 * Created during activity construction, so posted runnables run on the main thread; bridge
	 * methods depend on this to reach the WebView and ads.
	 */
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private AdView adView = null;
	/**
	 * Set by the page through cancelBackKey; while true, onKeyDown hands Back presses to the page
	 * instead of the activity.
	 */
	private boolean backKeyCanceled = false;
	private final static String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private final static String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private CustomTabsIntent customTabsIntent;
    private InterstitialAd mInterstitialAd;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mWebView = findViewById(R.id.webview);


		// The completion listener is empty, so ad loading below does not wait for initialization
		// to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {


			}
		});
		// Create an ad.
		createAdView();

		// enable javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Not available before API 16
		try {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		} catch(NoSuchMethodError ex) {
			Log.d(LOG_TAG, "Older than 16");
		}

		// add options
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Each public @JavascriptInterface method of the bridge becomes callable from page scripts
		// as android.<method>.
		mWebView.addJavascriptInterface(new AndroidJavaScriptInterface(), "android");
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.clearCache(true);
		mWebView.setBackgroundColor(0xFF303030);
		// The cookie sync manager must exist before onResume, onPause and onStop call getInstance
		// on it.
		CookieSyncManager.createInstance(mWebView.getContext());

		mWebView.loadUrl("file:///android_asset/index.html");

		mWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        if(!url.toLowerCase().startsWith("http1") && !url.toLowerCase().startsWith("https1") && !url.toLowerCase().startsWith("file")){
					try {
						// customTabsIntent is assigned further down in onCreate, so it is set by
						// the time a link is intercepted; a failed launch is caught and only
						// logged.
						customTabsIntent.launchUrl(Main.this, Uri.parse(url));
					} catch (Exception e) {
						Log.d(LOG_TAG,"Webview Error:"+e.getMessage());
					}
				}else {
					mWebView.loadUrl(url);
		        }
		        return true;
		    }
		});
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(0xff1E1E1E);
        builder.addDefaultShareMenuItem();
        customTabsIntent = builder.build();

        requestNewInterstitial();

	}

	/**
	 * Called for every banner and interstitial request, so the test-device list is re-applied as
	 * global MobileAds configuration before each request is built.
	 */
	private AdRequest createAdRequest() {
	    List<String> testDeviceIds = Arrays.asList("8117C18BCE54B2D9E2D25BB6BF787332", "8F869C55B31562E9A6C4690BB47B23F8", "B52B2B616C294B64F35E447D94444A91",
				"7C6AA4654A6DADC3C3D68AC879A026AC", "09596020D7575F4C8BD8F44B5B06DD4B", "3146E18DE1E9B00A35436F0A15A76939",
				"724EB84359AC4BDC6F4946CA883F05E3", "6D872A7D15BC68D58427B3B5A913DD77", "FCC9C4CBA2EB39828541F69C209EAF51",
				"ED50A54A53C5796C6AF0E35E42B0D131", "33BE2250B43518CCDA7DE426D04EE231");
				RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
				MobileAds.setRequestConfiguration(configuration);

	    return new AdRequest.Builder().build();
	}

    /**
     * Loads one interstitial asynchronously; mInterstitialAd stays null until onAdLoaded runs.
     */
    private void requestNewInterstitial() {
        InterstitialAd.load(this, INTERSTITIAL_UNIT_ID, createAdRequest(), new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(LOG_TAG, "onAdLoaded");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        mInterstitialAd = null;
						// Clearing the reference and reloading right away means a later
						// showInterstitial has a fresh ad instead of the one that failed.
						requestNewInterstitial();
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        requestNewInterstitial();
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i(LOG_TAG, adError.getMessage());
                // Only clears the reference; no retry happens here, and the next showInterstitial
                // call starts a new load.
                mInterstitialAd = null;
            }
        });
	}

	/**
	 * If no ad is ready, nothing is shown for this request; only a load is started for the next
	 * call.
	 */
	private void showInterstitial() {
		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
		} else {
			Log.d(LOG_TAG, "Interstitial not loaded");
			requestNewInterstitial();
		}

	}
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Converts the screen width from pixels to dp, which the adaptive size expects; for
		// example 1080 px at density 2.625 gives 411 dp after truncation.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * The previous banner is removed from the layout and destroyed first, so only one AdView is
	 * ever attached and loading.
	 */
	private void createAdView(){
		LinearLayout layout = findViewById(R.id.mainLayout);
		if(adView != null){
			layout.removeView(adView);
			adView.destroy();
			adView = null;
		}
		adView = new AdView(this);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdSize(getAdSize());
		layout.addView(adView);
		adView.loadAd(createAdRequest());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the banner recomputes its adaptive size for the new screen width, such as
		// after rotation.
		createAdView();
		Log.d(LOG_TAG, "New Ad");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();	
		getWindow().setFormat(PixelFormat.TRANSLUCENT); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event of a press is intercepted (repeat count 0), and only while the
	    // page has asked for it; the event is consumed so the activity does not finish.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && backKeyCanceled) {
	    	mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Calls the page-defined onBackKey function; the page must define it whenever
					// it enables cancelBackKey.
					mWebView.loadUrl("javascript:onBackKey()");
		    	}
			});
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onResume() {
		if(adView != null){
			adView.resume();
		}
		// Cookie syncing runs only between onResume and onStop, where stopSync ends it; each
		// transition also forces an immediate sync.
		CookieSyncManager.getInstance().startSync();
		CookieSyncManager.getInstance().sync();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(adView != null){
			adView.pause();
		}
		CookieSyncManager.getInstance().sync();
		super.onPause();
	}
	
    @Override
    public void onStop() {
    	CookieSyncManager.getInstance().sync();
    	CookieSyncManager.getInstance().stopSync();
        super.onStop();
    }
    
	@Override
	public void onDestroy() {
		if(adView != null){
			adView.destroy();
		}
	    Log.d(LOG_TAG,"Destroyed");
	    super.onDestroy();
	}
	
   /**
    * Alerts are logged and confirmed at once, so page scripts never block on a dialog.
    */
   final class MyWebChromeClient extends WebChromeClient {
    	
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    		Log.d(LOG_TAG, message);
    		result.confirm();
    		return true;
        }
   }
	
    /**
     * Its methods are invoked from page JavaScript on a thread other than the main thread; those
     * that touch the WebView or ads post their work to mHandler.
     */
    final class AndroidJavaScriptInterface {
    	
    	@JavascriptInterface
    	public void loadAll(final String callback) {
    	    Log.d(LOG_TAG, "Load All");
    	    SharedPreferences pref = getPreferences(MODE_PRIVATE);
    	    // The cast assumes every stored value is a String, which holds as long as storeValue
    	    // is the only writer.
    	    final Map<String,String> storage = (Map<String, String>) pref.getAll();    	    
    	    
    	    mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (String key : storage.keySet()) {
		    			String value = storage.get(key);
		    			// Escape backslashes first so the quoted JS string literals stay intact
		    			value = value.replace("\\", "\\\\");
		    			// Quotes become \' after backslashes are doubled; for example a\b'c turns
		    			// into a\\b\'c, which JavaScript reads back as a\b'c.
		    			value = value.replaceAll("'", "\\\\'");
		    			// Line breaks would end the literal, so they become \n and \r escapes.
		    			value = value.replace("\n", "\\n").replace("\r", "\\r");
		    			// Keys get the same escaping as values, so a key containing a quote does
		    			// not break the generated call.
		    			String escapedKey = key.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		    			Log.d(LOG_TAG, value);
		    			// The callback name is inserted as given, so the page must pass the name
		    			// of a global function.
		    			final String js = "javascript:"+callback+"('"+escapedKey+"','"+value+"')";
		    			Log.d(LOG_TAG, js);
		    			mWebView.loadUrl(js);
		    	    }
		    	    
		    	    mWebView.loadUrl("javascript:"+callback+"()");
		    	}
    		});
    	}
    	
    	@JavascriptInterface
    	public void storeValue(String key, String value) {
    	    SharedPreferences pref = getPreferences(MODE_PRIVATE);
    	    SharedPreferences.Editor ed = pref.edit();
    	    ed.putString(key, value);
    	    // commit writes synchronously before returning, so a following loadAll reads the new
    	    // value.
    	    ed.commit();
    	    Log.d(LOG_TAG, "Stored: "+key+": "+value);
    	}
    	
    	@JavascriptInterface
    	public void removeValue(String key) {
    	    SharedPreferences pref = getPreferences(MODE_PRIVATE);
    	    SharedPreferences.Editor ed = pref.edit();
    	    ed.remove(key);
    	    ed.commit();
    	    Log.d(LOG_TAG, "Removed: "+key);
    	}
    	
    	@JavascriptInterface
    	public void cancelBackKey(boolean value) {
    	    // Read by onKeyDown on the main thread; the page turns it on while it wants to handle
    	    // Back itself.
    	    backKeyCanceled  = value;
    	}
    	
    	@JavascriptInterface
    	public void vibrate() {
    		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    		// Vibrate for 500 milliseconds
    		v.vibrate(500L);
    	}
    	
    	@JavascriptInterface
    	public int getVersion() {
    		// Returns the platform API level, for example 33 on Android 13, so the page can branch
    		// on OS version.
    		return Build.VERSION.SDK_INT;
    	}

    	@JavascriptInterface
		public void interstitial() {
			Log.d(LOG_TAG, "Interstitial");
			// The ad must be shown from the main thread, so the call is posted instead of run on
			// the bridge thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showInterstitial();
				}
			});
		}
    }

}
