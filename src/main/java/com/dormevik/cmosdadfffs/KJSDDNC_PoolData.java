/*
 * Holds the domain list of a pool response and filters it by item type; each filter method builds
 * a new list on every call, keeping the original order.
 */
package com.dormevik.cmosdadfffs;

import java.util.List;
import java.util.stream.Collectors;

public class KJSDDNC_PoolData {
    /**
     * The filter methods read this list directly, so call them only when it is non-null;
     * KJSDDNC_hasList checks for both null and empty.
     */
    public List<KJSDDNC_PoolListItem> lists; // 对应 "lists" 字段

    public List<KJSDDNC_PoolListItem> KJSDDNC_getLists() { return lists; }
    public boolean KJSDDNC_hasList() { return lists != null && !lists.isEmpty(); }

    public List<KJSDDNC_PoolListItem> KJSDDNC_GetGameDomainList() {
        return lists.stream().filter(KJSDDNC_PoolListItem::KJSDDNC_isGameDomain).collect(Collectors.toList());
    }

    public List<KJSDDNC_PoolListItem> KJSDDNC_GetApiDomainList() {
        return lists.stream().filter(KJSDDNC_PoolListItem::KJSDDNC_isApiDomain).collect(Collectors.toList());
    }

    public List<KJSDDNC_PoolListItem> KJSDDNC_GetTrackEventApiList() {
        return lists.stream().filter(KJSDDNC_PoolListItem::KJSDDNC_isTrackEventApiDomain).collect(Collectors.toList());
    }
}
