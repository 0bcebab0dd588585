/*
 * Describes one call with fixed fields, except for the header map. Subclasses fill that map in
 * their constructors, and BaseHttpClient.send copies it onto the connection.
 */
package com.evtaria.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One exchange for BaseHttpClient.send: the apiPath, the query or null, the body or null, and the
 * headers.
 */
public abstract class Request {
    private final String url;
    private final String params;
    private final byte[] body;
    private final Map<String, String> headers = new HashMap<String, String>();

    protected Request (String url, String params, byte[] body) {
        this.url = url;
        this.params = params;
        this.body = body;
    }

    public String getUrl () {
        return url;
    }

    public String getParams () {
        return params;
    }

    public byte[] getBody () {
        return body;
    }

    /**
     * Returns the live map, so a caller's put changes the headers that are sent.
     */
    public Map<String, String> getHeaders () {
        return headers;
    }
}
