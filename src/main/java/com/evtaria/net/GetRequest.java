/*
 * A bodiless Request whose params, if any, become its query string, so BaseHttpClient.send issues
 * it as a GET.
 */
package com.evtaria.net;

public class GetRequest extends Request {
    public GetRequest (String apiPath, RequestParams params) {
        this(apiPath, params == null ? null : params.toString());
    }

    public GetRequest (String apiPath, String query) {
        super(apiPath, query, null);
    }
}
