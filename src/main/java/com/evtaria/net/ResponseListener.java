/*
 * Callback pair for RequestTask, which calls one of the two per request.
 */
package com.evtaria.net;

/**
 * Called on the main thread with a request's outcome.
 */
public interface ResponseListener {
    void onResponse (Response response);

    void onFailure (RequestException e);
}
