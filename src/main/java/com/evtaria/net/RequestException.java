/*
 * Carries either the server's answer outside 2xx and 3xx, with the message "HTTP " plus the
 * status, or the IOException that stopped the exchange as its cause. getResponse returns null in
 * the second case, which is how the two are told apart.
 */
package com.evtaria.net;

import java.io.IOException;

/**
 * A failed exchange: the server's answer outside 2xx and 3xx (a 4xx or 5xx), or a null one when
 * no answer came.
 */
public class RequestException extends Exception {
    private final Response response;

    RequestException (Response response) {
        super("HTTP " + response.getStatusCode());
        this.response = response;
    }

    RequestException (IOException cause) {
        super(cause);
        this.response = null;
    }

    public Response getResponse () {
        return response;
    }
}
