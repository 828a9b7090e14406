/*
 * Picks the domain lists used for API, game and tracking traffic. KJSDDNC_InitConfigFromXML splits
 * an XML-supplied list into four static lists by item type and fallback flag. The public getters
 * prefer a pool cached as JSON in preferences and drop back to these configured lists when the
 * cache is missing, unsuccessful, without data or has no item of the wanted type. The last used
 * game and API URLs and a tracking flag persist under fixed preference keys.
 */
package com.dormevik.cmosdadfffs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 域名池管理类（静态类）
 */
public class KJSDDNC_Pool {

    /**
     * Preference keys; renaming any of them orphans values saved under the old name.
     */
    private static final String K_CACHE_POOL = "__KJSDDNC_CACHE_POOL";
    private static final String K_LAST_GAME = "__KJSDDNC_LAST_GAME";
    private static final String K_LAST_API = "__KJSDDNC_LAST_API";
    private static final String K_TRACK_EVENT_FLAG = "__KJSDDNC_TRACK_EVENT_FLAG";

    /**
     * All lists start empty, so before initialisation the configured getters return empty lists
     * rather than null.
     */
    private static List<KJSDDNC_PoolListItem> _SSFun_configApiList = new ArrayList<>();
    private static List<KJSDDNC_PoolListItem> _SSFun_configGameList = new ArrayList<>();
    private static List<KJSDDNC_PoolListItem> _SSFun_configFallbackApiList = new ArrayList<>();
    private static List<KJSDDNC_PoolListItem> _SSFun_configTrackEventApiList = new ArrayList<>();

    public static void KJSDDNC_InitConfigFromXML() {
        List<KJSDDNC_PoolListItem> list = KJSDDNC_XmlPoolHelper.KJSDDNC_getXmlList();
        // A null XML list leaves the existing lists unchanged.
        if (list != null) {
            // Fallback items are kept only for the API type; game and track-event items flagged as
            // fallback are dropped from every list.
            _SSFun_configApiList = list.stream().filter(item -> item.KJSDDNC_isApiDomain() && !item.KJSDDNC_isFallback()).collect(Collectors.toList());
            _SSFun_configFallbackApiList = list.stream().filter(item -> item.KJSDDNC_isApiDomain() && item.KJSDDNC_isFallback()).collect(Collectors.toList());
            _SSFun_configGameList = list.stream().filter(item -> item.KJSDDNC_isGameDomain() && !item.KJSDDNC_isFallback()).collect(Collectors.toList());
            _SSFun_configTrackEventApiList = list.stream().filter(item -> item.KJSDDNC_isTrackEventApiDomain() && !item.KJSDDNC_isFallback()).collect(Collectors.toList());
        }

        Log.d("KJSDDNC_APP_DATA", String.format("InitConfigFromXML, apiPool=%d, gamePool=%d, apiFallbackPool=%d",
                _SSFun_configApiList.size(),
                _SSFun_configGameList.size(),
                _SSFun_configFallbackApiList.size()));
    }

    /**
     * 获取配置文件中的API域名池
     */
    private static List<KJSDDNC_PoolListItem> KJSDDNC_GetConfigApiList() {
        return _SSFun_configApiList;
    }

    /**
     * 获取配置文件中的API降级域名池
     */
    private static List<KJSDDNC_PoolListItem> KJSDDNC_GetConfigFallbackApiList() {
        return _SSFun_configFallbackApiList;
    }

    /**
     * 获取配置文件中的游戏域名池
     */
    private static List<KJSDDNC_PoolListItem> KJSDDNC_GetConfigGameList() {
        return _SSFun_configGameList;
    }

    /**
     * 获取配置文件中的埋点API域名池
     */
    private static List<KJSDDNC_PoolListItem> KJSDDNC_GetConfigTrackEventApiList() {
        // An empty track-event pool falls back to the main configured API pool.
        if (_SSFun_configTrackEventApiList.size() > 0) {
            return _SSFun_configTrackEventApiList;
        } else {
            return KJSDDNC_GetConfigApiList();
        }
    }

    // ==================== 游戏域名相关 ====================
    public static String KJSDDNC_GetLastGameUrl() {
        String lastGame = KJSDDNC_Utils.KJSDDNC_GetPrefs(KJSDDNCContext.KJSDDNC_AppContext, K_LAST_GAME);
        // A missing value is turned into an empty string, so callers never receive null.
        return lastGame == null ? "" : lastGame;
    }

    public static void KJSDDNC_SaveLastGameUrl(String url) {
        KJSDDNC_Utils.KJSDDNC_SavePrefs(KJSDDNCContext.KJSDDNC_AppContext, K_LAST_GAME, url);
    }

    // ==================== API域名相关 ====================
    public static String KJSDDNC_GetLastApiUrl() {
        String lastApi = KJSDDNC_Utils.KJSDDNC_GetPrefs(KJSDDNCContext.KJSDDNC_AppContext, K_LAST_API);
        return lastApi == null ? "" : lastApi;
    }

    public static void KJSDDNC_SaveLastApiUrl(String url) {
        KJSDDNC_Utils.KJSDDNC_SavePrefs(KJSDDNCContext.KJSDDNC_AppContext, K_LAST_API, url);
    }

    // ==================== TrackEvent Flag ====================
    public static void KJSDDNC_SaveTrackEventFlag() {
        // The flag is stored as "1"; KJSDDNC_CheckTrackEventFlag tests for exactly that text.
        KJSDDNC_Utils.KJSDDNC_SavePrefs(KJSDDNCContext.KJSDDNC_AppContext, K_TRACK_EVENT_FLAG, "1");
    }

    public static boolean KJSDDNC_CheckTrackEventFlag() {
        return KJSDDNC_Utils.KJSDDNC_GetPrefs(KJSDDNCContext.KJSDDNC_AppContext, K_TRACK_EVENT_FLAG).equals("1");
    }

    // ==================== 域名池数据 ====================

    /**
     * 从 Prefs 读取 CachePool
     */
    public static KJSDDNC_PoolResponse KJSDDNC_GetCachePool() {
        String saved = KJSDDNC_Utils.KJSDDNC_GetPrefs(KJSDDNCContext.KJSDDNC_AppContext, K_CACHE_POOL);
        // No cache, or an empty saved string, gives null.
        if (saved == null || saved.isEmpty()) return null;

        KJSDDNC_PoolResponse resp = KJSDDNC_PoolResponse.parseFromJson(saved);
        // A parsed response that failed or has no data also gives null, so callers only ever see a
        // usable cache.
        if (resp.isSuc() && resp.hasData()) {
            return resp;
        } else {
            return null;
        }
    }

    public static void KJSDDNC_SaveCachePool(String json) {
        // The JSON is stored as given; it is checked only when read back by KJSDDNC_GetCachePool.
        KJSDDNC_Utils.KJSDDNC_SavePrefs(KJSDDNCContext.KJSDDNC_AppContext, K_CACHE_POOL, json);
    }

    /**
     * 获取API域名池（优先 CachePool，否则配置文件）
     */
    public static List<KJSDDNC_PoolListItem> KJSDDNC_GetApiDomain() {
        // The cache is read and parsed again on every call; for example a cached pool holding only
        // game items yields an empty API list, so the configured API list is returned.
        KJSDDNC_PoolResponse cacheResp = KJSDDNC_GetCachePool();
        List<KJSDDNC_PoolListItem> apiList = (cacheResp != null) ? cacheResp.getData().KJSDDNC_GetApiDomainList() : null;

        if (apiList == null || apiList.isEmpty()) {
            apiList = KJSDDNC_GetConfigApiList();
        }

        return apiList;
    }

    /**
     * 获取埋点API域名池
     */
    public static List<KJSDDNC_PoolListItem> KJSDDNC_GetTrackEventApiDomain() {
        KJSDDNC_PoolResponse cacheResp = KJSDDNC_GetCachePool();
        // Three levels of fallback: cached track-event items, then configured track-event items,
        // then configured API items.
        List<KJSDDNC_PoolListItem> apiList = (cacheResp != null) ? cacheResp.getData().KJSDDNC_GetTrackEventApiList() : null;

        if (apiList == null || apiList.isEmpty()) {
            apiList = KJSDDNC_GetConfigTrackEventApiList();
        }

        return apiList;
    }

    /**
     * 获取API备用域名池
     */
    public static List<KJSDDNC_PoolListItem> KJSDDNC_GetFallbackApiDomain() {
        // Fallback domains come only from the configured list, never from the cached pool.
        return KJSDDNC_GetConfigFallbackApiList();
    }

    /**
     * 获取游戏域名池
     */
    public static List<KJSDDNC_PoolListItem> KJSDDNC_GetGameDomain() {
        // Same cache-first rule as KJSDDNC_GetApiDomain, applied to game items.
        KJSDDNC_PoolResponse cacheResp = KJSDDNC_GetCachePool();
        List<KJSDDNC_PoolListItem> gameList = (cacheResp != null) ? cacheResp.getData().KJSDDNC_GetGameDomainList() : null;

        if (gameList == null || gameList.isEmpty()) {
            gameList = KJSDDNC_GetConfigGameList();
        }

        return gameList;
    }
}
