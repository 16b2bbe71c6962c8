/*
 * Part of the replacement server (see ReplacementServer): one request as it was received.
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public final String method;
    public final String path;
    /** The raw query, null without one. */
    public final String query;
    public final Headers headers;
    public final String body;
    /** The decoded query parameters, and the fields of a form body. */
    public final Map<String, String> params = new LinkedHashMap<>();

    Request(String method, URI uri, Headers headers, byte[] body) {
        this.method = method;
        this.path = uri.getRawPath();
        this.query = uri.getRawQuery();
        this.headers = headers;
        this.body = new String(body, StandardCharsets.UTF_8);
        addParams(query);
        String type = headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addParams(this.body);
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The decoded path segments, e.g. ["dealersearch", "rest", "dealers", "QA"]. */
    public String[] segments() {
        String[] segments = path.substring(1).split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = decode(segments[i]);
        }
        return segments;
    }

    private void addParams(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return method + " " + path + (query == null ? "" : "?" + query);
    }
}
