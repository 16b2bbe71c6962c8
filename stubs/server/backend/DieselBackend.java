/*
 * Part of the replacement server (see ReplacementServer): the diesel care backend's contact,
 * news and FAQ (dieselcare.backend.example).
 */
package backend;

import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * GET /dieselcare/rest/{name}?country={country}&locale={language} answers
 * data/diesel/{country}/{language}/{name}.json; GET /dieselcare/rest/{name}/{id}?… answers the
 * element of that list whose "id" is {id}.
 */
public class DieselBackend extends Backend {

    @Override
    public Answer answer(Request request) throws IOException {
        String[] segments = request.segments();
        String country = request.param("country");
        String language = request.param("locale");
        if (country == null || language == null) {
            return Answer.status(400);
        }
        if (segments.length == 3) {
            return jsonFile("diesel", country, language, segments[2] + ".json");
        }
        JsonElement list = json("diesel", country, language, segments[2] + ".json");
        if (segments.length == 4 && list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonElement id = element.getAsJsonObject().get("id");
                if (id != null && id.getAsString().equals(segments[3])) {
                    return Answer.json(element.toString()).cached();
                }
            }
        }
        return Answer.status(404);
    }
}
