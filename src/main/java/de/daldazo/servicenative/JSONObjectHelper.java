package de.daldazo.servicenative;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectHelper {

    /**
     * The object the text holds; an empty object for null or text that is no JSON object.
     */
    public static JSONObject create(String text) {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException ignored) {
                // falls through to the empty object
            }
        }
        return new JSONObject();
    }
}
