/*
 * Part of the replacement server (see ReplacementServer): the answer a backend gives.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Answer {

    public final int status;
    public final byte[] body;
    public final Map<String, List<String>> headers = new LinkedHashMap<>();

    public Answer(int status, String contentType, byte[] body) {
        this.status = status;
        this.body = body;
        if (contentType != null) {
            header("Content-Type", contentType);
        }
    }

    public static Answer json(String json) {
        return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer text(String text) {
        return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An answer with no body, e.g. 404, 400 or 204. */
    public static Answer status(int status) {
        return new Answer(status, null, new byte[0]);
    }

    public Answer header(String name, String value) {
        headers.put(name, new ArrayList<>(Collections.singletonList(value)));
        return this;
    }

    /**
     * Lets the client keep this answer and ask before each use whether it is still current: its
     * ETag is the body's hash, and the server answers 304 while the client's copy has it.
     */
    public Answer cached() {
        return header("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"").header("Cache-Control", "no-cache");
    }
}
