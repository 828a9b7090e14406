/*
 * Bridges script in the main WebView to native Android features: each @JavascriptInterface method
 * is called from page script, does the native work, and for a result calls back into the page by
 * loading "javascript:window.<callback>('<value>')" on the UI thread. The pop-up view is created
 * on the first open call and shared by openWebView, openWebViewWithOption and closeWebView, so
 * closing before any open does nothing. Firebase login and token requests answer through
 * callbacks, which post to the UI thread before touching the WebView. Pop-up entry and exit
 * orientations are stored on KJSDDNCContext.KJSDDNC_AppActivity before the pop-up loads.
 */
package com.dormevik.cmosdadfffs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class KJSDDNC_JSA {
    /**
     * Created by the first openWebView or openWebViewWithOption call and reused after that; null
     * means no pop-up has been opened yet.
     */
    private KJSDDNC_PopView _SSFun_popView;
    private final Activity SSFun_activity;
    private WebView webView;
    /**
     * Used only by googleLogin and getFcmToken, whose results come back through callbacks.
     */
    private KJSDDNC_Firebase _SSFun_firebase;

    public KJSDDNC_JSA(Activity activity, WebView webView, KJSDDNC_Firebase firebase) {
        SSFun_activity = activity;
        this.webView = webView;
        _SSFun_firebase = firebase;
    }

    @JavascriptInterface
    public void openAndroid(String url) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.openAndroid");
        // Any failure to open the URL is caught and logged inside openSystemBrowser, so the page
        // gets no error back.
        openSystemBrowser(url);
    }

    @JavascriptInterface
    public void openWebView(String url) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.openWebView");
        // The pop-up is built once and given the main WebView through KJSDDNC_mainWV; later calls
        // reuse the same instance.
        if (_SSFun_popView == null) {
            _SSFun_popView = new KJSDDNC_PopView(SSFun_activity);
            _SSFun_popView.KJSDDNC_mainWV = this.webView;
        }

        // JavaScript interface methods run on a WebView background thread, not the main thread, so
        // all view work is posted to the UI thread.
        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The main WebView is paused before the pop-up loads its URL.
                KJSDDNC_JSA.this.webView.onPause();
                _SSFun_popView.KJSDDNC_LoadPopView(url);
            }
        });
    }

    @JavascriptInterface
    public void openWebViewWithOption(String url, String optString) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.openWebViewWithOption=" + url + "---opt=" + optString);
        if (_SSFun_popView == null) {
            _SSFun_popView = new KJSDDNC_PopView(SSFun_activity);
            _SSFun_popView.KJSDDNC_mainWV = this.webView;
        }

        // A missing key or a null parse result leaves that orientation as an empty string; for
        // example {"enterOrientation":"x"} gives enter "x" and exit "".
        JSONObject opt = JSON.parseObject(optString);
        String enterOrientation = opt != null && opt.containsKey("enterOrientation") ? opt.getString("enterOrientation") : "";
        String exitOrientation = opt != null && opt.containsKey("exitOrientation") ? opt.getString("exitOrientation") : "";
        // Both values are stored before the runnable is posted, so the runnable at 67 reads the
        // enter orientation just set; this class never reads the exit orientation back.
        KJSDDNCContext.KJSDDNC_AppActivity.SetEnterOrientation(enterOrientation);
        KJSDDNCContext.KJSDDNC_AppActivity.SetExitOrientation(exitOrientation);

        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KJSDDNC_JSA.this.webView.onPause();
                // Goes through this bridge's own setOrientation, which logs and forwards to the
                // activity.
                KJSDDNC_JSA.this.setOrientation(KJSDDNCContext.KJSDDNC_AppActivity.enterOrientation);
                _SSFun_popView.KJSDDNC_LoadPopView(url);
            }
        });
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.closeWebView");
        // No pop-up was ever created, so there is nothing to dismiss.
        if (_SSFun_popView == null) {
            return;
        }

        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _SSFun_popView.KJSDDNC_Dismiss();
            }
        });
    }

    /**
     * Only logs the event name and its JSON parameters; nothing is forwarded to a native tracker.
     */
    @JavascriptInterface
    public void eventTracker(String eventName, String paramsJsonStr) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.eventTracker: " + eventName + "_____" + paramsJsonStr);
    }

    @JavascriptInterface
    public void googleLogin(String callback) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.googleLogin");
        _SSFun_firebase.KJSDDNC_ShowLogin(idToken -> SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token is passed as one quoted string argument; for callback "onLogin" and
                // token "abc" the page runs window.onLogin('abc').
                KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, idToken));
            }
        }));
    }

    @JavascriptInterface
    public void getFcmToken(String callback) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.getFcmToken");
        _SSFun_firebase.KJSDDNC_GetToken(fcmToken -> SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same callback pattern as googleLogin, carrying the messaging token instead of
                // the login token.
                KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, fcmToken));
            }
        }));
    }

    @JavascriptInterface
    public void logFirebaseEvent(String eventName, String eventParams) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.logFirebaseEvent" + eventName);
        // An empty parameter string logs the event with no parameters; otherwise the string is
        // parsed as a JSON object.
        if (eventParams.isEmpty()) {
            KJSDDNC_FirebaseAnalytics.KJSDDNC_FirebaseLogEvent(eventName, null);
        } else {
            KJSDDNC_FirebaseAnalytics.KJSDDNC_FirebaseLogEvent(eventName, JSON.parseObject(eventParams));
        }
    }

    @JavascriptInterface
    public void setFirebaseUserProperty(String propertyName, String propertyValue) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.setFirebaseUserProperty" + propertyName);
        KJSDDNC_FirebaseAnalytics.KJSDDNC_SetFirebaseUserProperty(propertyName, propertyValue);
    }

    @JavascriptInterface
    public void setFirebaseUserId(String userId) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.setFirebaseUserId" + userId);
        KJSDDNC_FirebaseAnalytics.KJSDDNC_SetFirebaseUserId(userId);
    }

    @JavascriptInterface
    public void share(String title, String text, String localIdentifier, String mimeType, String callback) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.share");
        // If either the local identifier or the MIME type is empty, only the title and text are
        // shared; otherwise the file share is used.
        if (localIdentifier.isEmpty() || mimeType.isEmpty()) {
            // The share runs on the calling bridge thread; only the callback with the
            // JSON-serialised response is posted to the UI thread.
            final KJSDDNC_Response resp = KJSDDNCContext.KJSDDNC_AppActivity.ShareText(title, text);
            SSFun_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(resp)));
                }
            });
        } else {
            final KJSDDNC_Response resp = KJSDDNCContext.KJSDDNC_AppActivity.ShareFile(title, text, localIdentifier, mimeType);
            SSFun_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(resp)));
                }
            });
        }
    }

    @JavascriptInterface
    public void setOrientation(String orientation) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.setOrientation = " + orientation);
        KJSDDNCContext.KJSDDNC_AppActivity.setOrientation(orientation);
    }

    @JavascriptInterface
    public void canUrlScheme(String callback) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.canUrlScheme");
        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always answers true; String.format turns the boolean into the text "true", so
                // the page receives the string 'true'.
                KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, true));
            }
        });
    }

    @JavascriptInterface
    public void saveBase64PNG(String base64, String fileName, String callback) {
        // The image is decoded and saved synchronously on the bridge thread; only the
        // JSON-serialised result goes through the UI thread.
        KJSDDNC_Response r = KJSDDNC_SaveImg.KJSDDNC_saveBase64PNG(base64, fileName);
        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(r)));
            }
        });
    }

    @JavascriptInterface
    public void getAdjustInfo(String callback) {
        Log.d("KJSDDNC_APP_DATA", "call: window.Android.getAdjustInfo");
        // The three values are collected into one JSON object with keys appToken, gpsAdid and oaid
        // and sent to the callback as a single JSON string.
        JSONObject obj = new JSONObject();
        obj.put("appToken", KJSDDNC_AdjustUtil.KJSDDNC_GetAdjustToken());
        obj.put("gpsAdid", KJSDDNC_AdjustUtil.KJSDDNC_GetGoogleAdId());
        obj.put("oaid", KJSDDNC_AdjustUtil.KJSDDNC_GetOaid());
        SSFun_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KJSDDNC_JSA.this.webView.loadUrl(String.format("javascript:window.%s('%s')", callback, obj.toJSONString()));
            }
        });
    }

    private void openSystemBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Wrapping the view intent in a chooser makes the user pick the app that opens the URL
            // each time.
            Intent chooserIntent = Intent.createChooser(intent, "Choose browser");
            SSFun_activity.startActivity(chooserIntent);
            Log.i("KJSDDNC_APP_DATA", "打开网页：" + url);
        } catch (Exception e) {
            Log.e("KJSDDNC_APP_DATA", "openSystemBrowser failure: ", e);
        }
    }
}
