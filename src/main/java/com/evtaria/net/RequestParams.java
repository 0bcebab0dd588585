/*
 * Builds a URL-encoded parameter string that GetRequest uses as a query and PostRequest as a form
 * body.
 */
package com.evtaria.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered name/value pairs, URL-encoded by toString() as a GET query or a POST form body.
 */
public class RequestParams {
    private final List<String[]> pairs = new ArrayList<String[]>();

    public RequestParams put (String name, String value) {
        pairs.add(new String[] {name, value});
        return this;
    }

    @Override
    public String toString () {
        StringBuilder encoded = new StringBuilder();
        for (String[] pair : pairs) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            // Example: ("q","a b&c") then ("n","1") give "q=a%20b%26c&n=1"; duplicate names stay
            // separate pairs, and no pairs give "".
            encoded.append(Uri.encode(pair[0])).append('=').append(Uri.encode(pair[1]));
        }
        return encoded.toString();
    }
}
