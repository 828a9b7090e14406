/*
 * Holds the domain pool server's JSON reply, which fastjson parses into the public fields, and
 * answers whether the reply succeeded and whether it carries a domain list.
 */
package com.dormevik.cmosdadfffs;

import com.alibaba.fastjson.JSON;

/**
 * The domain pool reply: {"code":200,"msg":"...","data":{"lists":[...]}}. Code 200 is success.
 */
public class KJSDDNC_PoolResponse {
    public int code;

    public String msg;

    public KJSDDNC_PoolData data;

    /**
     * A text that is not such JSON gives a response that is not isSuc.
     */
    public static KJSDDNC_PoolResponse parseFromJson(String json) {
        try {
            KJSDDNC_PoolResponse resp = JSON.parseObject(json, KJSDDNC_PoolResponse.class);
            // parseObject gives null for empty text. Both that case and a parse exception fall
            // back to a default object, whose code 0 makes isSuc false and whose null data makes
            // hasData false.
            return resp == null ? new KJSDDNC_PoolResponse() : resp;
        } catch (RuntimeException e) {
            return new KJSDDNC_PoolResponse();
        }
    }

    public boolean isSuc() {
        return code == 200;
    }

    public boolean hasData() {
        // Needs both a data object and KJSDDNC_hasList being true, so a code 200 reply can be
        // isSuc without hasData.
        return data != null && data.KJSDDNC_hasList();
    }

    public KJSDDNC_PoolData getData() {
        return data;
    }
}
