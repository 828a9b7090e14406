/*
 * Sends GET and JSON POST requests on one OkHttpClient and reports each one through exactly one of
 * three outcomes: OnSuccess with the body for a 2xx, OnError with the status code and reason for
 * any other status, or OnFailure for a network error or a body that cannot be read. Requests are
 * queued with enqueue, so both send methods return at once.
 */
package com.dormevik.cmosdadfffs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP requests over OkHttp. The callback runs on OkHttp's thread.
 */
public class KJSDDNC_HttpUtils {
    public interface HttpCallback {
        void OnSuccess(String responseText);
        void OnError(int httpCode, String errMsg);
        void OnFailure(IOException e);
    }

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * One client per instance shares its connection pool and threads across all requests.
     */
    private final OkHttpClient _client = new OkHttpClient();

    public void KJSDDNC_sendGetRequest(String url, HttpCallback callback) {
        KJSDDNC_Send(new Request.Builder().url(url).build(), callback);
    }

    public void KJSDDNC_sendPostRequest(String url, String jsonBody, HttpCallback callback) {
        KJSDDNC_Send(new Request.Builder().url(url).post(RequestBody.create(jsonBody, JSON_TYPE)).build(), callback);
    }

    private void KJSDDNC_Send(Request request, HttpCallback callback) {
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.OnFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseText;
                // try-with-resources closes the body, which releases the connection. The body is
                // read in full before the status is checked, so an error reply is consumed too.
                try (ResponseBody body = response.body()) {
                    responseText = body.string();
                } catch (IOException e) {
                    // A connection dropped while the body is being read lands here as a failure,
                    // not as an error with a code.
                    callback.OnFailure(e);
                    return;
                }
                if (response.isSuccessful()) {
                    callback.OnSuccess(responseText);
                } else {
                    // Only the status message is passed on, not the body text already read.
                    callback.OnError(response.code(), response.message());
                }
            }
        });
    }
}
