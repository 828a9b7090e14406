/*
 * Starts the app. onCreate publishes the activity and the application context through
 * KJSDDNCContext, loads the domain config, builds the WebView with JavaScript and the bridge named
 * Android, and then starts the domain check. Whichever of the two check callbacks fires loads the
 * returned domain over https on the UI thread. The class also holds the orientations that the pop
 * view uses, applies orientation requests, and starts share choosers, answering each with a
 * KJSDDNC_Response.
 */
package com.dormevik.cmosdadfffs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * Finds a working game domain through the domain pools and opens the game in a WebView that has the
 * window.Android bridge.
 */
public class KJSDDNC_MainActivity extends Activity {
    /**
     * Set through SetEnterOrientation and read outside this class; "" until it is set.
     */
    public String enterOrientation = "";

    /**
     * KJSDDNC_PopView.KJSDDNC_Dismiss applies this value when the pop view closes; "" until it is
     * set.
     */
    public String exitOrientation = "";

    private WebView _KJSDDNC_webView;

    private KJSDDNC_Firebase _KJSDDNC_firebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set before anything below runs, since the pool config, the meta-data
        // reads and Firebase all go through KJSDDNCContext.
        KJSDDNCContext.KJSDDNC_AppContext = getApplicationContext();
        KJSDDNCContext.KJSDDNC_AppActivity = this;
        // Must follow the context assignment; the PoolHandler tests call it in the same order.
        KJSDDNC_Pool.KJSDDNC_InitConfigFromXML();

        _KJSDDNC_webView = new WebView(this);
        _KJSDDNC_webView.getSettings().setJavaScriptEnabled(true);
        setContentView(_KJSDDNC_webView);
        // Created before the bridge because the bridge takes it, and kept in a field so
        // onActivityResult can forward sign-in results to it.
        _KJSDDNC_firebase = new KJSDDNC_Firebase(this);
        // The page reaches this object as window.Android. An interface takes effect only for pages
        // loaded after it is added, and the game URL always loads later.
        _KJSDDNC_webView.addJavascriptInterface(new KJSDDNC_JSA(this, _KJSDDNC_webView, _KJSDDNC_firebase), "Android");

        // The manifest must carry event_app_id as an integer, because parseInt throws on anything
        // else, including the "" that GetMetaData gives when the key is absent.
        int eventAppId = Integer.parseInt(KJSDDNCContext.GetMetaData("event_app_id"));
        String eventAppKey = KJSDDNCContext.GetMetaData("event_app_key");
        // The callbacks may arrive off the UI thread, so both go through KJSDDNC_LoadGame, which
        // posts the load to the UI thread.
        new KJSDDNC_PoolHandler(eventAppId, eventAppKey, new KJSDDNC_PoolHandler.KJSDDNC_CheckPoolCallback() {
            @Override
            public void OnFinish(String gameUrl) {
                KJSDDNC_LoadGame(gameUrl);
            }

            @Override
            public void OnAFinish(String gameUrl) {
                // Both outcomes load the game in the same way here.
                KJSDDNC_LoadGame(gameUrl);
            }
        }).KJSDDNC_CheckApi();
    }

    private void KJSDDNC_LoadGame(String gameUrl) {
        runOnUiThread(() -> _KJSDDNC_webView.loadUrl("https://" + gameUrl));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and KJSDDNC_Firebase picks out the sign-in result by its
        // request code.
        _KJSDDNC_firebase.KJSDDNC_OnActivityResult(requestCode, data);
    }

    public void SetEnterOrientation(String orientation) {
        enterOrientation = orientation;
    }

    public void SetExitOrientation(String orientation) {
        exitOrientation = orientation;
    }

    /**
     * "landscape" and "portrait" set the requested orientation; any other value leaves it as it is.
     */
    public void setOrientation(String orientation) {
        // Calling equals on the literal also handles a null orientation, which falls through and
        // changes nothing.
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public KJSDDNC_Response ShareText(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return KJSDDNC_StartChooser(intent, title);
    }

    public KJSDDNC_Response ShareFile(String title, String text, String localIdentifier, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // localIdentifier is parsed as a URI, such as the content URI that KJSDDNC_saveBase64PNG
        // returns; the read grant lets the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(localIdentifier));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return KJSDDNC_StartChooser(intent, title);
    }

    private KJSDDNC_Response KJSDDNC_StartChooser(Intent intent, String title) {
        try {
            startActivity(Intent.createChooser(intent, title));
            // Code 0 with an empty msg and no data is the success shape the page receives, sent as
            // soon as the chooser starts.
            return new KJSDDNC_Response(0, "", null);
        } catch (Exception e) {
            Log.e("KJSDDNC_APP_DATA", "share failure: ", e);
            // String.valueOf turns a null exception message into "null", so msg is never null.
            return new KJSDDNC_Response(1, String.valueOf(e.getMessage()), null);
        }
    }
}
