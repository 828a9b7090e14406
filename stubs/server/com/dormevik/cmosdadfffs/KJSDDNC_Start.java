// The start: runs the stub game server on the port that the shipped pool config names, launches
// the main activity under Robolectric (the host here) and prints the game URL that the WebView
// loaded. Run it with: mvn test -Dtest=KJSDDNC_Start
package com.dormevik.cmosdadfffs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class KJSDDNC_Start {
    public static final int PORT = 18443;

    /** The stub game server with the app key of the manifest. */
    public static MockWebServer StartStubServer(int port) throws Exception {
        KJSDDNCContext.KJSDDNC_AppContext = RuntimeEnvironment.getApplication();
        return new KJSDDNC_StubServer(KJSDDNCContext.GetMetaData("event_app_key")).start(port);
    }

    public static WebView GameView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper until webView has loaded a URL, for 60 seconds at most. */
    public static String AwaitLoadedUrl(WebView webView) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void start() throws Exception {
        MockWebServer server = StartStubServer(PORT);
        try {
            Activity activity = Robolectric.buildActivity(KJSDDNC_MainActivity.class).setup().get();
            System.out.println("loaded game URL: " + AwaitLoadedUrl(GameView(activity)));
        } finally {
            server.shutdown();
        }
    }
}
