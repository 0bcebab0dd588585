/*
 * Runs RetryingHttpClient.executeWithRetry on a background thread and delivers the outcome to a
 * ResponseListener on the main thread. The background step returns either a Response or the caught
 * RequestException as a plain Object, and onPostExecute dispatches on its runtime type.
 */
package com.evtaria.net;

import android.os.AsyncTask;

/**
 * Runs one request through executeWithRetry off the main thread and hands the Response or the
 * RequestException to the listener on the main thread.
 */
public class RequestTask extends AsyncTask<Request, Void, Object> {
    private final RetryingHttpClient client;
    private final ResponseListener listener;

    public RequestTask (RetryingHttpClient client, ResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground (Request... requests) {
        try {
            // Only the first request passed to execute is sent; any others are ignored.
            return client.executeWithRetry(requests[0]);
        } catch (RequestException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute (Object result) {
        // Anything that is not a RequestException is taken as a Response.
        if (result instanceof RequestException) {
            listener.onFailure((RequestException) result);
        } else {
            listener.onResponse((Response) result);
        }
    }
}
