/*
 * Part of the replacement server (see ReplacementServer): the video token servlet
 * (backend.example) and the video host (api.kewego.com).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /servlets/kewegoToken with Basic auth answers a new token as plain text. GET or HEAD
 * /video/getThumbnail?appToken={token}&sig={id} answers data/diesel/video/{id}.png and
 * /video/getStream?appToken={token}&sig={id} answers data/diesel/video/{id}.m3u8, both only for a
 * token this server issued (403 otherwise) and 404 for a video it does not have.
 */
public class VideoBackend extends Backend {

    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    @Override
    public Answer answer(Request request) throws IOException {
        if (request.path.equals("/servlets/kewegoToken")) {
            String auth = request.header("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return Answer.status(401);
            }
            String token = UUID.randomUUID().toString();
            mTokens.add(token);
            return Answer.text(token).header("Cache-Control", "no-store");
        }
        boolean thumbnail = request.path.equals("/video/getThumbnail");
        if (!thumbnail && !request.path.equals("/video/getStream")) {
            return Answer.status(404);
        }
        if (!issued(request.param("appToken"))) {
            return Answer.status(403);
        }
        File file = file("diesel", "video", request.param("sig") + (thumbnail ? ".png" : ".m3u8"));
        if (file == null || !file.isFile()) {
            return Answer.status(404);
        }
        return new Answer(200, thumbnail ? "image/png" : "application/vnd.apple.mpegurl", Files.readAllBytes(file.toPath()));
    }

    /** Whether this server issued the token. */
    public boolean issued(String token) {
        return token != null && mTokens.contains(token);
    }
}
