/*
 * Shows one reusable WebView over the activity's content. KJSDDNC_LoadPopView creates it once,
 * attaches it whenever it is detached, and loads the URL. KJSDDNC_Dismiss detaches it but keeps
 * the instance for the next load. KJSDDNC_mainWV must be set before Dismiss runs, because Dismiss
 * resumes it.
 */
package com.dormevik.cmosdadfffs;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A second WebView shown over the game's WebView.
 */
public class KJSDDNC_PopView {
    /**
     * Public so the owner can set it; this class never pauses the view itself.
     */
    public WebView KJSDDNC_mainWV;

    private final Activity _KJSDDNC_activity;

    private WebView _KJSDDNC_popWV;

    public KJSDDNC_PopView(Activity activity) {
        _KJSDDNC_activity = activity;
    }

    public void KJSDDNC_LoadPopView(String url) {
        if (_KJSDDNC_popWV == null) {
            _KJSDDNC_popWV = new WebView(_KJSDDNC_activity);
            _KJSDDNC_popWV.getSettings().setJavaScriptEnabled(true);
        }
        // Adding the view only when it is detached lets a second load reuse the view already
        // shown; adding a view that already has a parent would throw.
        if (_KJSDDNC_popWV.getParent() == null) {
            _KJSDDNC_activity.addContentView(_KJSDDNC_popWV, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        _KJSDDNC_popWV.loadUrl(url);
    }

    /**
     * Takes the pop view away, resumes the game's WebView and applies the stored exit orientation.
     */
    public void KJSDDNC_Dismiss() {
        if (_KJSDDNC_popWV != null && _KJSDDNC_popWV.getParent() != null) {
            ((ViewGroup) _KJSDDNC_popWV.getParent()).removeView(_KJSDDNC_popWV);
        }
        // Runs even when no pop view was shown, so callers decide whether a dismiss applies.
        KJSDDNC_mainWV.onResume();
        // exitOrientation is "" until it is set, and setOrientation ignores "", so the orientation
        // then stays as it is.
        KJSDDNCContext.KJSDDNC_AppActivity.setOrientation(KJSDDNCContext.KJSDDNC_AppActivity.exitOrientation);
    }
}
