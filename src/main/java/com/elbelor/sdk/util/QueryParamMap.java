package com.elbelor.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * Parameters of a query string such as "a=b&amp;c=d", URL-decoded as UTF-8 and kept in the order
 * they appear. A key without "=" maps to "", and a repeated key keeps its last value.
 */
public class QueryParamMap extends LinkedHashMap<String, String> {

    public QueryParamMap(String query) {
        super();
        if (StringUtils.isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = (index < 0) ? pair : pair.substring(0, index);
            String value = (index < 0) ? "" : pair.substring(index + 1);
            key = decode(key);
            if (key.length() == 0) {
                continue;
            }
            put(key, decode(value));
        }
    }

    /**
     * A malformed escape such as "%zz" is kept as it was written.
     */
    private static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        } catch (IllegalArgumentException e) {
            return str;
        }
    }
}
