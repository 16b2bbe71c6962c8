/*
 * Part of the replacement server (see ReplacementServer): the base of each backend's handler.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class Backend {

    /** The server's data folder, set when the backend is registered. */
    protected File data;

    public abstract Answer answer(Request request) throws IOException;

    /**
     * A file of the data folder, e.g. file("partners", "dealers.json"); null for a part that is
     * empty or would leave the folder.
     */
    protected File file(String... parts) {
        File file = data;
        for (String part : parts) {
            if (part == null || part.isEmpty() || part.contains("/") || part.contains("\\") || part.startsWith(".")) {
                return null;
            }
            file = new File(file, part);
        }
        return file;
    }

    /** The parsed JSON of a data file, or null when there is no such file. */
    protected JsonElement json(String... parts) throws IOException {
        File file = file(parts);
        if (file == null || !file.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A request body's JSON object, or null when the body is not one. */
    protected static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The data file as a cacheable JSON answer, 404 when it is missing. */
    protected Answer jsonFile(String... parts) throws IOException {
        JsonElement json = json(parts);
        return json == null ? Answer.status(404) : Answer.json(json.toString()).cached();
    }
}
