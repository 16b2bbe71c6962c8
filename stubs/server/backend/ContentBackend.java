/*
 * Part of the replacement server (see ReplacementServer): the content backend
 * (content.example:6080), answering the app's item, model and news lists and their images.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /rest/sa{country}/items/sa{resource}/list/appList[/mapBy/{key}]/{language} answers
 * data/content/{country}/{language}/{resource}.json; with mapBy the file's array becomes an
 * object keyed by each element's {key}. GET /media/{name} answers data/media/{name}.
 */
public class ContentBackend extends Backend {

    private static final Pattern LIST = Pattern.compile("/rest/sa([^/]+)/items/sa([^/]+)/list/appList(?:/mapBy/([^/]+))?/([^/]+)");

    @Override
    public Answer answer(Request request) throws IOException {
        if (request.path.startsWith("/media/")) {
            File file = file("media", request.segments()[1]);
            if (file == null || !file.isFile()) {
                return Answer.status(404);
            }
            String type = file.getName().endsWith(".pdf") ? "application/pdf" : "image/png";
            return new Answer(200, type, Files.readAllBytes(file.toPath())).cached();
        }
        Matcher m = LIST.matcher(request.path);
        if (!m.matches()) {
            return Answer.status(404);
        }
        String mapBy = m.group(3);
        if (mapBy == null) {
            return jsonFile("content", m.group(1), m.group(4), m.group(2) + ".json");
        }
        JsonElement list = json("content", m.group(1), m.group(4), m.group(2) + ".json");
        if (list == null) {
            return Answer.status(404);
        }
        JsonObject map = new JsonObject();
        for (JsonElement element : list.getAsJsonArray()) {
            map.add(element.getAsJsonObject().get(mapBy).getAsString(), element);
        }
        return Answer.json(map.toString()).cached();
    }
}
