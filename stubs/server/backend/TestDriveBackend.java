/*
 * Part of the replacement server (see ReplacementServer): the Middle East CRM's test-drive
 * service (crm.example), answering from data/testdrive/markets.json and keeping the bookings it
 * takes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * POST /service/me/web/crm/Common.svc/GetMarketModel answers {"marketModels": the markets with
 * their models}; POST …/Common.svc/GetStakeHolderListByMarket with {"marketCode"} answers
 * {"stakeholderLists": that market's showrooms}; POST …/TestDrive.svc/Create stores a booking
 * of one of the market's models with the contact's e-mail, names and mobile number and answers
 * {"code": 110, "messageDescription"}; any other booking gets code 120 and what is wrong.
 */
public class TestDriveBackend extends Backend {

    static final int CREATED = 110;
    static final int INVALID = 120;
    static final String[] REQUIRED = {"email", "firstName", "lastName", "mobileCountryCode", "mobileCode", "mobileNumber"};

    private final List<JsonObject> mBookings = new ArrayList<>();

    @Override
    public Answer answer(Request request) throws IOException {
        JsonElement markets = json("testdrive", "markets.json");
        if (markets == null || !"POST".equals(request.method)) {
            return Answer.status(markets == null ? 404 : 405);
        }
        JsonObject body = parse(request.body);
        JsonObject market = body == null ? null : market(markets.getAsJsonArray(), text(body, "marketCode"));
        JsonObject answer = new JsonObject();
        if (request.path.endsWith("/Common.svc/GetMarketModel")) {
            JsonArray list = new JsonArray();
            for (JsonElement each : markets.getAsJsonArray()) {
                JsonObject copy = each.getAsJsonObject().deepCopy();
                copy.remove("showrooms");
                list.add(copy);
            }
            answer.add("marketModels", list);
        } else if (request.path.endsWith("/Common.svc/GetStakeHolderListByMarket")) {
            answer.add("stakeholderLists", market == null ? new JsonArray() : market.get("showrooms"));
        } else if (request.path.endsWith("/TestDrive.svc/Create")) {
            String fault = body == null ? "The request is no JSON object." : check(body, market);
            synchronized (this) {
                if (fault == null) {
                    mBookings.add(body);
                }
                answer.addProperty("code", fault == null ? CREATED : INVALID);
                answer.addProperty("messageDescription", fault != null ? fault
                        : "Thank you, " + text(body, "firstName") + ". Your test drive of the " + text(body, "model")
                        + " is booked under number TD-" + mBookings.size() + "; the showroom will call you.");
            }
        } else {
            return Answer.status(404);
        }
        return Answer.json(answer.toString());
    }

    /** The bookings taken so far, oldest first. */
    public synchronized List<JsonObject> bookings() {
        return new ArrayList<>(mBookings);
    }

    /** What is wrong with the booking, or null. */
    private static String check(JsonObject booking, JsonObject market) {
        for (String key : REQUIRED) {
            if (text(booking, key).isEmpty()) {
                return "Missing " + key + ".";
            }
        }
        if (market == null) {
            return "Unknown market " + text(booking, "marketCode") + ".";
        }
        for (JsonElement model : market.getAsJsonArray("models")) {
            if (text(model.getAsJsonObject(), "title").equals(text(booking, "model"))) {
                return null;
            }
        }
        return "The " + text(booking, "model") + " is not offered in " + text(market, "marketName") + ".";
    }

    private static JsonObject market(JsonArray markets, String code) {
        for (JsonElement market : markets) {
            if (text(market.getAsJsonObject(), "marketCode").equalsIgnoreCase(code)) {
                return market.getAsJsonObject();
            }
        }
        return null;
    }

    /** The field as text, "" when it is missing or null. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }
}
