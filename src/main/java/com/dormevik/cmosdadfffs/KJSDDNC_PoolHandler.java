/*
 * Picks a game URL through a chain of asynchronous HTTP checks and hands it to the callback. It
 * first asks API domains for a domain list, trying the last working API domain before the shuffled
 * rest, and saves the reply to the pool cache. If that fails it tries fallback API domains. When
 * an event app id and key are set and no track flag is stored, it posts an encrypted startup
 * event. It then tests the last game URL and the cached game domains for a body of exactly "1".
 * Each step moves on from inside HTTP callbacks rather than loops, and an IO failure gets up to
 * three attempts per domain before moving on.
 */
package com.dormevik.cmosdadfffs;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class KJSDDNC_PoolHandler {
    /**
     * Two end states: OnFinish carries a checked, fallback or last-known game URL. OnAFinish is
     * used only when the startup event step fails, and it carries the "game_url" metadata value.
     */
    public interface KJSDDNC_CheckPoolCallback {
        void OnFinish(String gameUrl);
        void OnAFinish(String gameUrl);
    }

    /**
     * May be null, in which case the result is only logged and saved.
     */
    private KJSDDNC_CheckPoolCallback _KJSDDNC_callback;

    /**
     * Stays 0 with the short constructor, which makes KJSDDNC_AfterCheckApi skip the event step.
     */
    private int _KJSDDNC_eventAppId = 0;

    /**
     * Used both as the encryption key for the event payload and to decrypt the reply's detail
     * field.
     */
    private String _KJSDDNC_eventAppKey = "";

    public KJSDDNC_PoolHandler(KJSDDNC_CheckPoolCallback callback) {
        _KJSDDNC_callback = callback;
    }


    public KJSDDNC_PoolHandler(int eventAppId, String eventAppKey, KJSDDNC_CheckPoolCallback callback) {
        _KJSDDNC_callback = callback;

        _KJSDDNC_eventAppId = eventAppId;
        _KJSDDNC_eventAppKey = eventAppKey;
    }

    /**
     * Entry point of the whole chain; all later steps run from HTTP callbacks, so this returns
     * before any result exists.
     */
    public void KJSDDNC_CheckApi() {
        Log.i("KJSDDNC_APP_DATA", "CheckApi Start!!");
        // The pool is copied into a new list so the shuffle and the front insert below do not
        // touch the list the pool returned.
        List<KJSDDNC_PoolListItem> apiPool = new ArrayList<>(KJSDDNC_Pool.KJSDDNC_GetApiDomain());
        Collections.shuffle(apiPool, new Random());

        // The last working API domain is tried first, before the random order; it may appear again
        // later in the shuffled list.
        String lastApiUrl = KJSDDNC_Pool.KJSDDNC_GetLastApiUrl();
        if (!lastApiUrl.isEmpty()) {
            KJSDDNC_PoolListItem lastApiItem = new KJSDDNC_PoolListItem();
            lastApiItem.KJSDDNC_setApiDomain(lastApiUrl);
            apiPool.add(0, lastApiItem);
        }

        KJSDDNC_CheckOneApi(apiPool, 0, 0);
    }

    /**
     * Walks the pool one domain at a time: index selects the domain and retry counts IO failures
     * on that domain. For example, index 1 failing with IO three times runs retry 0, 1 and 2, then
     * moves to index 2 with retry 0.
     */
    public void KJSDDNC_CheckOneApi(List<KJSDDNC_PoolListItem> apiPool, int index, int retry) {
        Log.i("KJSDDNC_APP_DATA", String.format("CheckOneApi Start!!  apiPoolSize=%d, index=%d, retry=%d", apiPool.size(), index, retry));
        int poolSize = apiPool.size();

        // Once every domain has been tried without success, the fallback pool is consulted
        // instead.
        if (poolSize <= index) {
            // 全部请求失败后，检测备用链接
            KJSDDNC_CheckFallbackApi();
            return ;
        }

        String domain = apiPool.get(index).KJSDDNC_getDomain();
        // The millisecond timestamp makes each request URL different.
        String url = "https://" + domain + "/v1/site/domains?rand=" + System.currentTimeMillis();
        new KJSDDNC_HttpUtils().KJSDDNC_sendGetRequest(url, new KJSDDNC_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneApi OnSuccess!!  apiPoolSize=%d, index=%d, " +
                        "retry=%d, url=%s, responseText=%s", poolSize, index, retry, url, responseText));
                KJSDDNC_PoolResponse apiResp = KJSDDNC_PoolResponse.parseFromJson(responseText);
                // A reply that parses but reports failure skips the remaining primary domains and
                // goes straight to the fallback pool.
                if (!apiResp.isSuc()) {
                    KJSDDNC_CheckFallbackApi();
                    return ;
                }

                // The reply is cached and the domain remembered before moving on, so the
                // game-domain step reads the fresh pool.
                KJSDDNC_Pool.KJSDDNC_SaveCachePool(responseText);
                KJSDDNC_Pool.KJSDDNC_SaveLastApiUrl(domain);
                KJSDDNC_AfterCheckApi();
            }

            @Override
            public void OnError(int httpCode, String errMsg) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneApi OnError!!  apiPoolSize=%d, index=%d, " +
                        "retry=%d, url=%s, statusCode=%d, errMsg=%s", poolSize, index, retry, url, httpCode, errMsg));
                // An HTTP error status is not retried; only IO failures below get extra attempts.
                KJSDDNC_CheckOneApi(apiPool, index + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneApi OnFailure!!  apiPoolSize=%d, index=%d, retry=%d, url=%s, errMsg=%s", poolSize, index, retry, url, e.getMessage()));
                if (retry >= 2) {
                    KJSDDNC_CheckOneApi(apiPool, index + 1, 0);
                } else {
                    KJSDDNC_CheckOneApi(apiPool, index, retry + 1);
                }
            }
        });
    }

    /**
     * Decides between the event step and the game URL step. The event step runs at most until its
     * flag is stored, and only with a positive app id and a non-empty key.
     */
    private void KJSDDNC_AfterCheckApi() {
        if (_KJSDDNC_eventAppId > 0 && _KJSDDNC_eventAppKey != null && !_KJSDDNC_eventAppKey.isEmpty()) {
            boolean checked = KJSDDNC_Pool.KJSDDNC_CheckTrackEventFlag();
            if (!checked) {
                Log.i("KJSDDNC_APP_DATA", "AfterCheckApi  go to CheckTrackEvent!!!");
                KJSDDNC_CheckTrackEvent();
                return ;
            }
        }
        Log.i("KJSDDNC_APP_DATA", "AfterCheckApi  go to CheckGameUrl!!!");
        KJSDDNC_CheckGameUrl();
    }

    /**
     * Unlike the primary pool, the returned list is shuffled directly, without a copy.
     */
    public void KJSDDNC_CheckFallbackApi() {
        Log.i("KJSDDNC_APP_DATA", "CheckFallbackApi  start!!!");
        List<KJSDDNC_PoolListItem> apiPool = KJSDDNC_Pool.KJSDDNC_GetFallbackApiDomain();
        Collections.shuffle(apiPool, new Random());
        KJSDDNC_CheckOneFallbackApi(apiPool, 0, 0);
    }

    /**
     * Same index and retry walk as the primary pool. Here, though, running out of domains, or
     * getting a failed reply, still continues to KJSDDNC_AfterCheckApi with whatever pool is
     * already cached.
     */
    public void KJSDDNC_CheckOneFallbackApi(List<KJSDDNC_PoolListItem> fallbackApiPool, int index, int retry) {
        Log.i("KJSDDNC_APP_DATA", String.format("CheckOneFallbackApi Start!!  fallbackApiPool=%d, " +
                "index=%d, retry=%d", fallbackApiPool.size(), index, retry));
        int poolSize = fallbackApiPool.size();

        if (poolSize <= index) {
            KJSDDNC_AfterCheckApi();
            return ;
        }

        String domain = fallbackApiPool.get(index).KJSDDNC_getDomain();
        String url = "https://" + domain + "/v1/site/domains?rand=" + System.currentTimeMillis();
        new KJSDDNC_HttpUtils().KJSDDNC_sendGetRequest(url, new KJSDDNC_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneFallbackApi OnSuccess!!  " +
                                "fallbackApiPool=%d, index=%d, retry=%d, url=%s, responseText=%s",
                        poolSize, index, retry, url, responseText));
                KJSDDNC_PoolResponse apiResp = KJSDDNC_PoolResponse.parseFromJson(responseText);
                if (!apiResp.isSuc()) {
                    KJSDDNC_AfterCheckApi();
                    return ;
                }

                // Fallback successes update the cache but are not saved as the last API URL, so
                // the next run still starts from a primary domain.
                KJSDDNC_Pool.KJSDDNC_SaveCachePool(responseText);
                KJSDDNC_AfterCheckApi();
            }

            @Override
            public void OnError(int httpCode, String errMsg) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneFallbackApi OnError!!  " +
                                "apiPoolSize=%d, index=%d, retry=%d, url=%s, statusCode=%d, errMsg=%s",
                        poolSize, index, retry, url, httpCode, errMsg));
                KJSDDNC_CheckOneFallbackApi(fallbackApiPool, index + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneFallbackApi OnFailure!!  " +
                                "apiPoolSize=%d, index=%d, retry=%d, url=%s, errMsg=%s",
                        poolSize, index, retry, url, e.getMessage()));
                if (retry >= 2) {
                    KJSDDNC_CheckOneFallbackApi(fallbackApiPool, index + 1, 0);
                } else {
                    KJSDDNC_CheckOneFallbackApi(fallbackApiPool, index, retry + 1);
                }
            }
        });
    }

    // 检测游戏域名
    public void KJSDDNC_CheckGameUrl() {
        Log.i("KJSDDNC_APP_DATA", "CheckGameUrl  start!!!");
        KJSDDNC_CheckLastGameUrl(0);
    }

    /**
     * The timestamp query makes each check URL different.
     */
    private String KJSDDNC_FormatCheckGameUrl(String domain) {
        return "https://" + domain + "/check?rand=" + System.currentTimeMillis();
    }

    /**
     * Here retry counts IO failures on the saved URL alone. An empty saved URL, a body other than
     * "1", or an HTTP error goes straight to the cached pool.
     */
    public void KJSDDNC_CheckLastGameUrl(int retry) {
        String lastGameUrl = KJSDDNC_Pool.KJSDDNC_GetLastGameUrl();
        Log.i("KJSDDNC_APP_DATA", "CheckLastGameUrl  start!!!  lastGameUrl=" + lastGameUrl);
        if (lastGameUrl.isEmpty()) {
            KJSDDNC_CheckCacheGameUrl();
            return ;
        }

        String url = KJSDDNC_FormatCheckGameUrl(lastGameUrl);
        new KJSDDNC_HttpUtils().KJSDDNC_sendGetRequest(url, new KJSDDNC_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                // Only a body of exactly "1" counts as reachable; "1\n" or " 1" would fail this
                // test.
                if (responseText.equals("1")) {
                    Log.i("KJSDDNC_APP_DATA", String.format("CheckLastGameUrl OnSuccess!!   " +
                                    "retry=%d, url=%s, responseText=%s", retry, url, responseText));
                    KJSDDNC_OnCheckGameUrlFinished(lastGameUrl, true, false);
                } else {
                    Log.i("KJSDDNC_APP_DATA", String.format("CheckLastGameUrl Check Value not Equal!!   " +
                            "retry=%d, url=%s, responseText=%s", retry, url, responseText));
                    KJSDDNC_CheckCacheGameUrl();
                }
            }

            @Override
            public void OnError(int httpCode, String errMsg) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckLastGameUrl OnError!!   " +
                                "retry=%d, url=%s, statusCode=%d, errMsg=%s",
                        retry, url, httpCode, errMsg));
                KJSDDNC_CheckCacheGameUrl();
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckLastGameUrl OnFailure!!   " +
                                "retry=%d, url=%s,  errMsg=%s", retry, url, e.getMessage()));
                if (retry >= 2) {
                    KJSDDNC_CheckCacheGameUrl();
                } else {
                    KJSDDNC_CheckLastGameUrl(retry + 1);
                }
            }
        });
    }

    /**
     * The shuffle spreads checks across the cached game domains in random order.
     */
    public void KJSDDNC_CheckCacheGameUrl() {
        List<KJSDDNC_PoolListItem> gamePool = KJSDDNC_Pool.KJSDDNC_GetGameDomain();
        Collections.shuffle(gamePool, new Random());

        Log.i("KJSDDNC_APP_DATA", "CheckCacheGameUrl  start!!!");
        KJSDDNC_CheckOneCacheGameUrl(gamePool, 0, 0);
    }

    /**
     * Takes the first domain in shuffled order whose check body is "1". Non-"1" bodies and HTTP
     * errors move on at once, and IO failures get three attempts.
     */
    public void KJSDDNC_CheckOneCacheGameUrl(List<KJSDDNC_PoolListItem> gamePool, int index, int retry) {
        int pSize = gamePool.size();

        if (pSize <= index) {
            KJSDDNC_OnCheckGameUrlAllFailed(gamePool);
            return ;
        }
        String gameUrl = gamePool.get(index).KJSDDNC_getDomain();
        String url = KJSDDNC_FormatCheckGameUrl(gameUrl);
        new KJSDDNC_HttpUtils().KJSDDNC_sendGetRequest(url, new KJSDDNC_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                if (responseText.equals("1")) {
                    Log.i("KJSDDNC_APP_DATA", String.format("CheckOneCacheGameUrl OnSuccess!! "
                                    + "size=%d, index=%d, retry=%d, url=%s,  responseText=%s",
                            pSize, index, retry, url, responseText));
                    KJSDDNC_OnCheckGameUrlFinished(gameUrl, true, false);
                } else {
                    Log.i("KJSDDNC_APP_DATA", String.format("CheckOneCacheGameUrl Check Value not Equal!!   " +
                                    "retry=%d, url=%s, responseText=%s", retry, url, responseText));
                    KJSDDNC_CheckOneCacheGameUrl(gamePool, index + 1, 0);
                }
            }

            @Override
            public void OnError(int httpCode, String errMsg) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneCacheGameUrl OnError!! size=%d, "
                                + "index=%d, retry=%d, url=%s,  statusCode=%d, msg=%s",
                        pSize, index, retry, url, httpCode, errMsg));
                KJSDDNC_CheckOneCacheGameUrl(gamePool, index + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneCacheGameUrl OnFailure!! size=%d, "
                                + "index=%d, retry=%d, url=%s, errMsg=%s",
                        pSize, index, retry, url, e.getMessage()));
                if (retry >= 2) {
                    KJSDDNC_CheckOneCacheGameUrl(gamePool, index + 1, 0);
                } else {
                    KJSDDNC_CheckOneCacheGameUrl(gamePool, index, retry + 1);
                }
            }
        });
    }

    /**
     * If the "fallback_url" metadata is set, it is reported without being saved. Otherwise the
     * last saved URL, or else the first shuffled pool entry, is reported as final even though its
     * check failed.
     */
    public void KJSDDNC_OnCheckGameUrlAllFailed(List<KJSDDNC_PoolListItem> gamePool) {
        Log.i("KJSDDNC_APP_DATA", "OnCheckGameUrlAllFailed  start!!!");
        String fallbackUrl = KJSDDNCContext.GetMetaData("fallback_url");
        if (fallbackUrl.isEmpty()) {
            String lastGameUrl = KJSDDNC_Pool.KJSDDNC_GetLastGameUrl();
            // With no saved URL and an empty pool, lastGameUrl stays empty and an empty URL is
            // passed on.
            if (lastGameUrl.isEmpty() && !gamePool.isEmpty()) {
                lastGameUrl = gamePool.get(0).KJSDDNC_getDomain();
            }
            KJSDDNC_OnCheckGameUrlFinished(lastGameUrl, true, false);
        } else {
            KJSDDNC_OnCheckGameUrlFinished(fallbackUrl, false, false);
        }
    }

    /**
     * Saving is skipped for an empty URL, but the callback still fires with it. isAFinish chooses
     * OnAFinish over OnFinish.
     */
    public void KJSDDNC_OnCheckGameUrlFinished(String gameUrl, boolean save, boolean isAFinish) {
        if (!gameUrl.isEmpty() && save) {
            KJSDDNC_Pool.KJSDDNC_SaveLastGameUrl(gameUrl);
        }
        Log.i("KJSDDNC_APP_DATA", "OnCheckGameUrlFinished  start!!!  final game url = " + gameUrl);
        if (_KJSDDNC_callback != null) {
            if (isAFinish) {
                _KJSDDNC_callback.OnAFinish(gameUrl);
            } else {
                _KJSDDNC_callback.OnFinish(gameUrl);
            }
        }
    }

    // 请求事件跟踪域名
    public void KJSDDNC_CheckTrackEvent() {
        Log.i("KJSDDNC_APP_DATA", "CheckTrackEvent Start!!");
        List<KJSDDNC_PoolListItem> trackEventApiPool = KJSDDNC_Pool.KJSDDNC_GetTrackEventApiDomain();
        Collections.shuffle(trackEventApiPool, new Random());

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("ver", KJSDDNC_Utils.KJSDDNC_GetVersionName(KJSDDNCContext.KJSDDNC_AppContext));
        jsonParams.put("lang", KJSDDNC_Utils.KJSDDNC_GetCurLanguage(KJSDDNCContext.KJSDDNC_AppContext));
        jsonParams.put("timezone", KJSDDNC_Utils.KJSDDNC_GetTimeZone());
        String eventValue = jsonParams.toJSONString();

        eventValue = KJSDDNC_EncryptUtil.KJSDDNC_encrypt(eventValue, _KJSDDNC_eventAppKey);

        JSONObject eventJsonParams = new JSONObject();
        eventJsonParams.put("eventName", "startup");
        eventJsonParams.put("appId", _KJSDDNC_eventAppId);
        // Dividing by 100 gives units of 100 ms, so 12345 ms becomes "123". The value is sent as a
        // string.
        eventJsonParams.put("timestamp", String.format("%s", System.currentTimeMillis() / 100));
        eventJsonParams.put("eventValue", eventValue);

        String jsonBody = eventJsonParams.toJSONString();

        KJSDDNC_CheckOneTrackEvent(trackEventApiPool, jsonBody, 0, 0);
    }

    /**
     * The domain fills the host and the current milliseconds fill rand, so each post URL differs.
     */
    private String KJSDDNC_FormatEventUrl(String domain) {
        return String.format("https://%s/v1/auth/client/event?rand=%s", domain, System.currentTimeMillis());
    }

    /**
     * Same walk as the other pools, but over POST requests; running out of domains counts as a
     * failed event step.
     */
    private void KJSDDNC_CheckOneTrackEvent(List<KJSDDNC_PoolListItem> trackPool, String jsonBody, int index, int retry) {
        int pSize = trackPool.size();
        if (pSize <= index) {
            KJSDDNC_OnEventTrackFinish(false);
            return ;
        }

        String domain = trackPool.get(index).KJSDDNC_getDomain();
        String url = KJSDDNC_FormatEventUrl(domain);

        new KJSDDNC_HttpUtils().KJSDDNC_sendPostRequest(url, jsonBody, new KJSDDNC_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneTrackEvent OnSuccess!! "
                            + "size=%d, index=%d, retry=%d, url=%s, jsonBody=%s,  responseText=%s",
                pSize, index, retry, url, jsonBody, responseText));
                // Success needs code 200 plus a data object with a non-empty detail. Any other
                // reply, JSON or not, ends the step as a failure without trying the next domain.
                JSONObject responseJson = JSONObject.isValidObject(responseText) ? JSONObject.parseObject(responseText) : new JSONObject();
                String detailJson = "";
                if (responseJson.containsKey("code") && responseJson.getIntValue("code") == 200
                        && responseJson.containsKey("data")) {
                    JSONObject data = responseJson.getJSONObject("data");
                    if (data != null && data.containsKey("detail")) {
                        detailJson = data.getString("detail");
                    }
                }
                if (!detailJson.isEmpty()) {
                    Log.i("KJSDDNC_APP_DATA", String.format("CheckOneTrackEvent OnSuccess  detailJson = %s",
                            KJSDDNC_EncryptUtil.KJSDDNC_decrypt(detailJson, _KJSDDNC_eventAppKey)));
                    KJSDDNC_OnEventTrackFinish(true);
                } else {
                    KJSDDNC_OnEventTrackFinish(false);
                }
            }

            @Override
            public void OnError(int httpCode, String errMsg) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneTrackEvent OnError!! size=%d, "
                                + "index=%d, retry=%d, url=%s,  statusCode=%d, msg=%s",
                        pSize, index, retry, url, httpCode, errMsg));
                // An HTTP error moves to the next domain without retrying.
                KJSDDNC_CheckOneTrackEvent(trackPool, jsonBody, index + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("KJSDDNC_APP_DATA", String.format("CheckOneTrackEvent OnFailure!! size=%d, "
                                + "index=%d, retry=%d, url=%s, errMsg=%s",
                        pSize, index, retry, url, e.getMessage()));
                // Three IO failures on one domain (retry 0, 1, 2) move on to the next.
                if (retry >= 2) {
                    KJSDDNC_CheckOneTrackEvent(trackPool, jsonBody, index + 1, 0);
                } else {
                    KJSDDNC_CheckOneTrackEvent(trackPool, jsonBody, index, retry + 1);
                }
            }
        });
    }

    /**
     * On success the flag is stored so later runs skip this step, and the game check starts. On
     * failure the chain ends with OnAFinish and the "game_url" metadata, which is not saved.
     */
    private void KJSDDNC_OnEventTrackFinish(boolean success) {
        if (success) {
            KJSDDNC_Pool.KJSDDNC_SaveTrackEventFlag();
            KJSDDNC_CheckGameUrl();
        } else {
            KJSDDNC_OnCheckGameUrlFinished(KJSDDNCContext.GetMetaData("game_url"), false, true);
        }
    }
}
