package com.elbelor.sdk.util.vphttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP request helpers.
 */
public class Request {

    private Request() {
    }

    /**
     * Builds "k1=v1&amp;k2=v2" in the map's iteration order, each key and value URL-encoded as
     * UTF-8. A null value is written as an empty one, and a null or empty map gives "".
     */
    public static String generateParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey()));
            builder.append('=');
            builder.append(encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
