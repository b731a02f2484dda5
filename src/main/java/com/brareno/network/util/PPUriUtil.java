/*
 * Builds and reads URLs for the API server. makeApiUrl joins a scheme, the address from
 * PPNetwork.getApiServer() and a path. appendUrlParam turns a map into a UTF-8 url-encoded query
 * string. parseUrlParams does the reverse for any URL.
 */
package com.brareno.network.util;

import com.brareno.network.PPNetwork;
import com.brareno.network.model.HttpScheme;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PPUriUtil {

    /**
     * The https address of path on the API server.
     */
    public static String makeApiUrl(String path) {
        return makeApiUrl(HttpScheme.HTTPS, path);
    }

    public static String makeApiUrl(HttpScheme scheme, String path) {
        // The path is added as given, so it must bring its own leading slash.
        return scheme.scheme + "://" + PPNetwork.getApiServer().getAddress() + path;
    }

    /**
     * The params as an url-encoded "k=v&..." form.
     */
    public static String appendUrlParam(Map<String, Object> params) throws UnsupportedEncodingException {
        // Pairs come out in the map's iteration order. For example, {a=1, b="x y"} gives
        // "a=1&b=x+y". A null value is written as "null".
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * The decoded query parameters of url, of any scheme.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // With no '?', the result is an empty map.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        for (String pair : url.substring(start + 1, end < 0 ? url.length() : end).split("&")) {
            int equals = pair.indexOf('=');
            try {
                // A pair with no '=' maps to "". A pair that starts with '=' is kept whole as a
                // key. Empty pairs from "&&" are skipped. On duplicate keys, the last one wins.
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch does not occur in practice.
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
