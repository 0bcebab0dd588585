/*
 * A Request with a body and a Content-Type header, which makes BaseHttpClient.send use POST.
 */
package com.evtaria.net;

import java.nio.charset.StandardCharsets;

public class PostRequest extends Request {
    /** Sends the params as a form body. */
    public PostRequest (String apiPath, RequestParams params) {
        // Form params are encoded as UTF-8 bytes; params must not be null here, unlike in
        // GetRequest.
        this(apiPath, "application/x-www-form-urlencoded",
                params.toString().getBytes(StandardCharsets.UTF_8));
    }

    public PostRequest (String apiPath, String contentType, byte[] body) {
        super(apiPath, null, body);
        getHeaders().put("Content-Type", contentType);
    }
}
