/*
 * A plain result holder that is sent to the page as JSON; the callers shown here build it with
 * code 0 for success and code 1 for failure.
 */
package com.dormevik.cmosdadfffs;

/**
 * What the page's callback receives as JSON: code 0 is success, msg the reason of a failure, data a result.
 */
public class KJSDDNC_Response {
    public int code;

    public String msg;

    public Object data;

    public KJSDDNC_Response(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
