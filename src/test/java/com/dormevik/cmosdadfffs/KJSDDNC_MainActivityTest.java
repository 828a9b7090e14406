/*
 * Runs the real activity under Robolectric against a stub HTTP server, waits until the game URL
 * has loaded, and then drives the page bridge directly through the object registered as Android.
 * Results come back the way the page sees them: most bridge calls answer by loading a
 * javascript:window.<callback>('…') URL, which callbackJson parses. System actions are read from
 * the activities that Robolectric records as started.
 */
package com.dormevik.cmosdadfffs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;

/** The start through the real activity with the stub server, then the page's calls through window.Android. */
@RunWith(RobolectricTestRunner.class)
public class KJSDDNC_MainActivityTest {
    /**
     * A tiny PNG in Base64; the save test compares the bytes it reads back with this text's
     * decoded form.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private MockWebServer server;

    private Activity activity;

    private WebView webView;

    private KJSDDNC_JSA bridge;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the activity is built, because onCreate starts the
        // domain check at once.
        server = KJSDDNC_Start.StartStubServer(KJSDDNC_Start.PORT);
        activity = Robolectric.buildActivity(KJSDDNC_MainActivity.class).setup().get();
        webView = KJSDDNC_Start.GameView(activity);
        // The tests read the loaded game URL and the saved pool state straight after this returns.
        KJSDDNC_Start.AwaitLoadedUrl(webView);
        // This is the instance onCreate registered, so calls reach the same activity and Firebase
        // objects the page would.
        bridge = (KJSDDNC_JSA) shadowOf(webView).getJavascriptInterface("Android");
    }

    @After
    public void tearDown() throws Exception {
        // Each setUp starts a server on the same fixed port, so the server must be shut down
        // before the next test.
        server.shutdown();
    }

    /** The JSON that the page's callback cb received last. */
    private JSONObject callbackJson() {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:window.cb('"));
        // Cuts off the fixed prefix and the closing "')", so javascript:window.cb('{"code":0}')
        // gives {"code":0}.
        return JSON.parseObject(url.substring("javascript:window.cb('".length(), url.length() - 2));
    }

    private Intent nextChooserTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that inner intent is what is
        // returned. This overload of getParcelableExtra needs API 33.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void startLoadsTheCheckedGameDomainAndSendsTheStartupEvent() {
        // A successful start loads the game over https and saves both last URLs and the
        // track-event flag; the PoolHandler tests show that none of these are saved when the
        // startup event fails.
        assertEquals("https://localhost:18443", shadowOf(webView).getLastLoadedUrl());
        assertEquals("localhost:18443", KJSDDNC_Pool.KJSDDNC_GetLastApiUrl());
        assertEquals("localhost:18443", KJSDDNC_Pool.KJSDDNC_GetLastGameUrl());
        assertTrue(KJSDDNC_Pool.KJSDDNC_CheckTrackEventFlag());
        // The detail that the server answered is the event that it decrypted, encrypted again.
        assertTrue(ShadowLog.getLogsForTag("KJSDDNC_APP_DATA").stream().anyMatch(log -> log.msg.matches(
                "CheckOneTrackEvent OnSuccess  detailJson = \\{.*\"ver\":\"1.0\".*\"timezone\":.*\"lang\":.*")));
    }

    @Test
    public void popViewOpensOverTheGameAndCloses() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        bridge.openWebViewWithOption("https://localhost/a", "{\"enterOrientation\":\"landscape\",\"exitOrientation\":\"portrait\"}");
        // The pop view is added as the second child of the content view, on top of the game
        // WebView at index 0.
        assertEquals(2, content.getChildCount());
        WebView pop = (WebView) content.getChildAt(1);
        assertEquals("https://localhost/a", shadowOf(pop).getLastLoadedUrl());
        // Opening with options pauses the game WebView and applies the enter orientation from the
        // option JSON.
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Closing goes through KJSDDNC_Dismiss: the pop view is removed, the game view is resumed,
        // and the stored exit orientation is applied.
        bridge.closeWebView();
        assertEquals(1, content.getChildCount());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        bridge.openWebView("https://localhost/b");
        // The same WebView instance comes back, because KJSDDNC_LoadPopView keeps it and only
        // re-attaches it; the requested orientation stays the portrait that closing set.
        assertEquals(pop, content.getChildAt(1));
        assertEquals("https://localhost/b", shadowOf(pop).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void closeWithoutPopViewDoesNothing() {
        bridge.closeWebView();
        // KJSDDNC_Dismiss always resumes the main view, so this test passes only if closeWebView
        // does not reach it when no pop view is open.
        assertFalse(shadowOf(webView).wasOnResumeCalled());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void setOrientationTurnsOnlyForKnownValues() {
        bridge.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // setOrientation ignores every value other than landscape and portrait, so "" leaves
        // landscape in place.
        bridge.setOrientation("");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void openAndroidStartsABrowserChooser() {
        // The URL opens through a chooser around an ACTION_VIEW intent, not inside the WebView.
        bridge.openAndroid("https://localhost/page");
        Intent view = nextChooserTarget();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://localhost/page"), view.getData());
    }

    @Test
    public void savedPngReadsBackAndSharesAsStream() throws Exception {
        // Saving answers through window.cb with code 0 and the new content URI as data.
        bridge.saveBase64PNG(PNG, "shot.png", "cb");
        JSONObject saved = callbackJson();
        assertEquals(0, saved.getIntValue("code"));
        Uri uri = Uri.parse(saved.getString("data"));
        // Reading the URI back through the content resolver must give exactly the decoded bytes
        // that were written.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), in.readAllBytes());
        }

        // Passing that URI as localIdentifier together with a MIME type takes the file-sharing
        // path; the share answers code 0 as soon as the chooser starts.
        bridge.share("Share", "look", uri.toString(), "image/png", "cb");
        assertEquals(0, callbackJson().getIntValue("code"));
        Intent send = nextChooserTarget();
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void base64ThatDoesNotDecodeGivesFailure() {
        // The decode failure is caught inside KJSDDNC_saveBase64PNG and reported as a non-zero
        // code, not thrown to the page.
        bridge.saveBase64PNG("not base64!", "bad.png", "cb");
        assertNotEquals(0, callbackJson().getIntValue("code"));
    }

    @Test
    public void shareWithoutFileSharesText() {
        // An empty localIdentifier and MIME type fall back to a plain text share.
        bridge.share("Share", "hello", "", "", "cb");
        assertEquals(0, callbackJson().getIntValue("code"));
        Intent send = nextChooserTarget();
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void googleLoginCallsBackWithTheAccountToken() {
        bridge.googleLogin("cb");
        // Login does not answer at once; it starts the Google sign-in activity for a result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // The result travels through the activity's onActivityResult to KJSDDNC_Firebase. The
        // callback then receives the ID token as a raw string, not wrapped in a KJSDDNC_Response.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-1"));
        assertEquals("javascript:window.cb('token-1')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fcmTokenIsTheSameEachTime() {
        bridge.getFcmToken("cb");
        String first = shadowOf(webView).getLastLoadedUrl();
        bridge.getFcmToken("cb");
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        // The token must be non-empty, and the two calls must give the same token rather than a
        // new one each time.
        assertTrue(first, first.matches("javascript:window\\.cb\\('.+'\\)"));
    }

    @Test
    public void analyticsReceivesEventsAndUser() {
        bridge.logFirebaseEvent("level_up", "{\"level\":\"3\",\"hero\":\"ann\"}");
        // An empty params string still logs the event, with an empty Bundle.
        bridge.logFirebaseEvent("open", "");
        bridge.setFirebaseUserProperty("tier", "gold");
        bridge.setFirebaseUserId("u-9");
        // Each analytics call leaves a log line under the FirebaseAnalytics tag, and those lines
        // are what the assertions read.
        List<String> logs = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
        // Bundle's text order is not fixed, so either key order is accepted; the values also show
        // that every param arrives as a string.
        assertTrue(logs.toString(), logs.contains("logEvent level_up Bundle[{hero=ann, level=3}]")
                || logs.contains("logEvent level_up Bundle[{level=3, hero=ann}]"));
        assertTrue(logs.containsAll(List.of("logEvent open Bundle[{}]", "setUserProperty tier=gold", "setUserId u-9")));
    }

    @Test
    public void adjustInfoHasTokenAndBothIds() {
        // The Adjust info carries the manifest's adjust_token as appToken, plus both advertising
        // IDs, which must be non-empty here.
        bridge.getAdjustInfo("cb");
        JSONObject info = callbackJson();
        assertEquals("kjsddncadjust", info.getString("appToken"));
        assertFalse(info.getString("gpsAdid").isEmpty());
        assertFalse(info.getString("oaid").isEmpty());
    }
}
