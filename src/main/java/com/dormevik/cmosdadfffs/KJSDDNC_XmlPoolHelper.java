/*
 * Reads the bundled pool XML with a pull parser and turns every item element into a
 * KJSDDNC_PoolListItem, keeping document order.
 */
package com.dormevik.cmosdadfffs;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the domain pool config res/xml/kjsddnc_pool.xml: one item element a domain.
 */
public class KJSDDNC_XmlPoolHelper {
    public static List<KJSDDNC_PoolListItem> KJSDDNC_getXmlList() {
        List<KJSDDNC_PoolListItem> list = new ArrayList<>();
        // try-with-resources closes the parser even when reading fails.
        try (XmlResourceParser parser = KJSDDNCContext.KJSDDNC_AppContext.getResources().getXml(R.xml.kjsddnc_pool)) {
            // Walks every event up to the end of the document, so item elements at any depth are
            // picked up.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    KJSDDNC_PoolListItem item = new KJSDDNC_PoolListItem();
                    // A missing domain attribute gives null; the two int attributes fall back to
                    // 0.
                    item.domain = parser.getAttributeValue(null, "domain");
                    item.domainType = parser.getAttributeIntValue(null, "domainType", 0);
                    item.isFallback = parser.getAttributeIntValue(null, "isFallback", 0);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            Log.e("KJSDDNC_APP_DATA", "getXmlList failure: ", e);
            // Any read error gives null rather than an empty list, so callers can tell a broken
            // config apart from one with no items.
            return null;
        }
        return list;
    }
}
