/*
 * Holds one pool domain with a type tag (1 game, 2 API, 3 track event) and a fallback marker; the
 * default type 0 makes all three type checks false.
 */
package com.dormevik.cmosdadfffs;

public class KJSDDNC_PoolListItem {
    public String domain;

    public int domainType = 0;

    public int isFallback = 0;

    public String KJSDDNC_getDomain() {
        return domain;
    }

    public int getDomainType() {
        return domainType;
    }

    /**
     * Setting the domain also stamps the type.
     */
    public void KJSDDNC_setApiDomain(String url) {
        domain = url;
        domainType = 2;
    }


    public void setGameDomain(String url) {
        domain = url;
        domainType = 1;
    }

    public boolean KJSDDNC_isGameDomain() {
        return domainType == 1;
    }

    public boolean KJSDDNC_isApiDomain() {
        return domainType == 2;
    }

    public boolean KJSDDNC_isTrackEventApiDomain() {
        return domainType == 3;
    }

    /**
     * Only the value 1 counts as fallback.
     */
    public boolean KJSDDNC_isFallback() {
        return isFallback == 1;
    }
}
