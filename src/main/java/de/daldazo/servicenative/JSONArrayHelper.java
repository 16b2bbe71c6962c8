package de.daldazo.servicenative;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayHelper {

    /**
     * The array the text holds, or null for null or text that is no JSON array.
     */
    public static JSONArray create(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
