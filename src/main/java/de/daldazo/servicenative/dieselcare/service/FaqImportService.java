package de.daldazo.servicenative.dieselcare.service;

import com.google.gson.JsonArray;

/**
 * Keeps the diesel care FAQ (a JSON array of categories) in the default preference FAQ_JSON.
 */
public class FaqImportService extends PreferenceImportService {

    public static final String FAQ_JSON = "FAQ_JSON";

    public FaqImportService() {
        super("FaqImportService", "faq", FAQ_JSON, JsonArray.class);
    }
}
