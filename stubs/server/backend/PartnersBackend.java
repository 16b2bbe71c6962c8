/*
 * Part of the replacement server (see ReplacementServer): the dealer backend
 * (partners.backend.example), answering from data/partners/dealers.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * GET /dealersearch/rest/dealers/{country} answers the dealers of that country;
 * GET /dealersearch/rest/dealerservice/findByLocation?current_location={lat},{lng} answers the
 * dealers with coordinates, nearest first, at most NEAREST of them.
 */
public class PartnersBackend extends Backend {

    static final int NEAREST = 25;

    @Override
    public Answer answer(Request request) throws IOException {
        JsonElement dealers = json("partners", "dealers.json");
        String[] segments = request.segments();
        if (dealers == null || segments.length != 4) {
            return Answer.status(404);
        }
        JsonArray result = new JsonArray();
        if ("dealers".equals(segments[2])) {
            for (JsonElement dealer : dealers.getAsJsonArray()) {
                JsonElement country = dealer.getAsJsonObject().get("country");
                if (country != null && country.getAsString().equalsIgnoreCase(segments[3])) {
                    result.add(dealer);
                }
            }
        } else if ("dealerservice".equals(segments[2]) && "findByLocation".equals(segments[3])) {
            String[] location = String.valueOf(request.param("current_location")).split(",");
            if (location.length != 2) {
                return Answer.status(400);
            }
            final double lat = Double.parseDouble(location[0]);
            final double lng = Double.parseDouble(location[1]);
            List<JsonObject> located = new ArrayList<>();
            for (JsonElement dealer : dealers.getAsJsonArray()) {
                if (dealer.getAsJsonObject().has("mapcoordinate")) {
                    located.add(dealer.getAsJsonObject());
                }
            }
            located.sort(Comparator.comparingDouble(dealer -> distance(dealer, lat, lng)));
            for (JsonObject dealer : located.subList(0, Math.min(NEAREST, located.size()))) {
                result.add(dealer);
            }
        } else {
            return Answer.status(404);
        }
        return Answer.json(result.toString()).cached();
    }

    /** The angle between the dealer and the location, in radians. */
    private static double distance(JsonObject dealer, double lat, double lng) {
        JsonObject at = dealer.getAsJsonObject("mapcoordinate");
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(at.get("latitude").getAsDouble());
        double dLng = Math.toRadians(at.get("longitude").getAsDouble() - lng);
        return Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }
}
