/*
 * Status code and raw body bytes of one HTTP answer; BaseHttpClient always supplies a body array,
 * empty when nothing was sent.
 */
package com.evtaria.net;

public class Response {
    private final int statusCode;
    private final byte[] body;

    Response (int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode () {
        return statusCode;
    }

    public byte[] getBody () {
        return body;
    }
}
