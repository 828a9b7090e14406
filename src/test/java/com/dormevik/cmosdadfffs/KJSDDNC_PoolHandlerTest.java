/*
 * Drives KJSDDNC_PoolHandler directly, without the activity, against stub servers started only on
 * the ports each branch needs. Each test checks which callback fires, with which domain, and what
 * pool state is left saved. Servers are shut down in finally blocks, so a failed check cannot
 * leave a port bound for the next test.
 */
package com.dormevik.cmosdadfffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The branches of the domain check; the shipped pools are API localhost:18443 and fallback API localhost:18444. */
@RunWith(RobolectricTestRunner.class)
public class KJSDDNC_PoolHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set directly, without the activity, and before InitConfigFromXML, the same order that
        // onCreate uses.
        KJSDDNCContext.KJSDDNC_AppContext = app;
        KJSDDNC_Pool.KJSDDNC_InitConfigFromXML();
    }

    /** Runs a check and gives "OnFinish url" or "OnAFinish url". */
    private String check(int eventAppId) throws Exception {
        // The callbacks may run off the test thread, so a future carries the first callback's text
        // back to the test.
        CompletableFuture<String> result = new CompletableFuture<>();
        new KJSDDNC_PoolHandler(eventAppId, KJSDDNCContext.GetMetaData("event_app_key"), new KJSDDNC_PoolHandler.KJSDDNC_CheckPoolCallback() {
            @Override
            public void OnFinish(String gameUrl) {
                result.complete("OnFinish " + gameUrl);
            }

            @Override
            public void OnAFinish(String gameUrl) {
                result.complete("OnAFinish " + gameUrl);
            }
        }).KJSDDNC_CheckApi();
        // Waits up to 60 seconds; a timeout fails the test with TimeoutException instead of
        // hanging.
        return result.get(60, TimeUnit.SECONDS);
    }

    @Test
    public void fallbackPoolAnswersWhenPrimaryFails_andFailedStartupEventLoadsGameUrlUnsaved() throws Exception {
        // Only the fallback API server runs and the primary is down, so the domain list must come
        // from the fallback pool.
        MockWebServer fallback = KJSDDNC_Start.StartStubServer(18444);
        try {
            // The startup event goes to the API pool at localhost:18443, where nothing answers.
            assertEquals("OnAFinish localhost:18443", check(1001));
        } finally {
            fallback.shutdown();
        }
        // The game domains come from the fallback pool. Because the startup event failed, neither
        // last URL nor the track-event flag is saved.
        assertEquals("localhost:18444", KJSDDNC_Pool.KJSDDNC_GetGameDomain().get(0).KJSDDNC_getDomain());
        assertEquals("", KJSDDNC_Pool.KJSDDNC_GetLastApiUrl());
        assertEquals("", KJSDDNC_Pool.KJSDDNC_GetLastGameUrl());
        assertEquals(false, KJSDDNC_Pool.KJSDDNC_CheckTrackEventFlag());
    }

    @Test
    public void everyGameCheckFails_givesFallbackUrlElseLastElseFirstDomain() throws Exception {
        // With no server running, every check fails; the manifest's fallback_url is tried first
        // and is not saved as the last game URL.
        assertEquals("OnFinish localhost:18444", check(0));
        assertEquals("", KJSDDNC_Pool.KJSDDNC_GetLastGameUrl());

        // Removing fallback_url from the package meta-data makes GetMetaData give "", so the saved
        // last game URL is used next.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("fallback_url");
        KJSDDNC_Pool.KJSDDNC_SaveLastGameUrl("localhost:18447");
        assertEquals("OnFinish localhost:18447", check(0));

        // With neither fallback_url nor a last URL, the first pool domain is used, and this time
        // it is saved as the last game URL.
        KJSDDNC_Pool.KJSDDNC_SaveLastGameUrl("");
        assertEquals("OnFinish localhost:18443", check(0));
        assertEquals("localhost:18443", KJSDDNC_Pool.KJSDDNC_GetLastGameUrl());
    }

    @Test
    public void ioExceptionIsRetriedOnTheSameDomain() throws Exception {
        // An array lets the anonymous dispatcher keep a count it can change.
        int[] domainRequests = {0};
        MockWebServer server = new KJSDDNC_StubServer(KJSDDNCContext.GetMetaData("event_app_key")) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first two pool requests drop the connection in the middle of the body, which
                // reaches the handler as an IOException through OnFailure.
                if (request.getPath().startsWith("/v1/site/domains") && ++domainRequests[0] <= 2) {
                    return super.dispatch(request).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return super.dispatch(request);
            }
        }.start(18443);
        try {
            assertEquals("OnFinish localhost:18443", check(0));
        } finally {
            server.shutdown();
        }
        // Three requests to one server show two retries on the same domain before success, after
        // which that domain is saved as the last API URL.
        assertEquals(3, domainRequests[0]);
        assertEquals("localhost:18443", KJSDDNC_Pool.KJSDDNC_GetLastApiUrl());
    }

    @Test
    public void startupEventReplyThatIsNotJson_loadsGameUrlUnsaved() throws Exception {
        MockWebServer server = new KJSDDNC_StubServer(KJSDDNCContext.GetMetaData("event_app_key")) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/auth/client/event")) {
                    // Only the startup event gets a reply that is not JSON; the pool calls still
                    // get the stub's normal answers.
                    return new MockResponse().setBody("<html>Bad gateway</html>");
                }
                return super.dispatch(request);
            }
        }.start(18443);
        try {
            assertEquals("OnAFinish localhost:18443", check(1001));
        } finally {
            server.shutdown();
        }
        // An unreadable event reply counts as a failed event: OnAFinish fires and the track-event
        // flag stays unset.
        assertEquals(false, KJSDDNC_Pool.KJSDDNC_CheckTrackEventFlag());
    }

    @Test
    public void lastApiAndGameUrlsAreTriedFirst() throws Exception {
        MockWebServer api = KJSDDNC_Start.StartStubServer(18445);
        MockWebServer game = KJSDDNC_Start.StartStubServer(18446);
        // The saved last URLs point at servers the shipped pools do not list, so reaching them
        // shows the saved URLs are tried before the pools.
        KJSDDNC_Pool.KJSDDNC_SaveLastApiUrl("localhost:18445");
        KJSDDNC_Pool.KJSDDNC_SaveLastGameUrl("localhost:18446");
        try {
            // The pool that localhost:18445 answers lists only itself as game domain.
            assertEquals("OnFinish localhost:18446", check(0));
        } finally {
            api.shutdown();
            game.shutdown();
        }
        // A successful pool fetch leaves a cache pool behind.
        assertNotNull(KJSDDNC_Pool.KJSDDNC_GetCachePool());
    }
}
