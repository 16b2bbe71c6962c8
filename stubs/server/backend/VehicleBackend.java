/*
 * Part of the replacement server (see ReplacementServer): the diesel care backend's VIN lookup,
 * recall status and vehicle preview pictures (dieselcare.backend.example,
 * preview.backend.example).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * From data/diesel/vehicles.json, a list of {"vehicle": {vin, description, modelYear, mkb,
 * model: {key}}, "affected", "repaired", "active"}:
 * GET /dieselcare/rest/vehicle/{vin}?country&locale answers the vehicle, {} for an unknown VIN;
 * GET /dieselcare/rest/affection/{vin}?country&locale answers {vin, affected, repaired, active,
 * affectionContent}, the content being the entry of data/diesel/{country}/{language}/affection.json
 * for its status ("not_affected", "repaired", "active" or "inactive"), {} for an unknown VIN;
 * GET or HEAD /dieselcare/preview?model={key} answers data/diesel/preview/{key}.png with the header
 * imageType "match", else data/diesel/preview/default.png with imageType "default".
 */
public class VehicleBackend extends Backend {

    @Override
    public Answer answer(Request request) throws IOException {
        String[] segments = request.segments();
        if (segments[1].equals("preview")) {
            File picture = file("diesel", "preview", request.param("model") + ".png");
            boolean match = picture != null && picture.isFile();
            if (!match) {
                picture = file("diesel", "preview", "default.png");
            }
            return new Answer(200, "image/png", Files.readAllBytes(picture.toPath()))
                    .header("imageType", match ? "match" : "default");
        }
        if (segments.length != 4) {
            return Answer.status(404);
        }
        JsonObject entry = find(segments[3]);
        if (entry == null) {
            return Answer.json("{}");
        }
        if (segments[2].equals("vehicle")) {
            return Answer.json(entry.get("vehicle").toString());
        }
        boolean affected = entry.get("affected").getAsBoolean();
        boolean repaired = entry.get("repaired").getAsBoolean();
        boolean active = entry.get("active").getAsBoolean();
        String status = !affected ? "not_affected" : repaired ? "repaired" : active ? "active" : "inactive";
        JsonElement texts = json("diesel", request.param("country"), request.param("locale"), "affection.json");
        if (texts == null) {
            return Answer.status(404);
        }
        JsonObject affection = new JsonObject();
        affection.addProperty("vin", segments[3]);
        affection.addProperty("affected", affected);
        affection.addProperty("repaired", repaired);
        affection.addProperty("active", active);
        affection.add("affectionContent", texts.getAsJsonObject().get(status));
        return Answer.json(affection.toString());
    }

    private JsonObject find(String vin) throws IOException {
        for (JsonElement element : json("diesel", "vehicles.json").getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (vin.equals(entry.getAsJsonObject("vehicle").get("vin").getAsString())) {
                return entry;
            }
        }
        return null;
    }
}
