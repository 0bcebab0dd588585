/*
 * Holds the connection and read timeouts and the retry window and delay. BaseHttpClient copies
 * retryDelayMillis once in its constructor but reads the other values on every call, so later
 * changes to them take effect while a change to the delay does not.
 */
package com.evtaria.net;

/**
 * The values BaseHttpClient reads. A caller subclasses it, as RetryingHttpClient does with its
 * defaults, and may change the values in the subclass.
 */
public abstract class RequestConfig {
    /** The caller's tag for this configuration; 0 is the defaults. */
    protected final byte type;
    protected int connectTimeoutMillis = 15000;
    protected int readTimeoutMillis = 30000;
    /** How long after an attempt's start a failure may still be retried at once. */
    protected long retryWindowMillis = 10000;
    /** The wait between retries. */
    protected long retryDelayMillis = 1000;

    protected RequestConfig (byte type) {
        this.type = type;
    }
}
