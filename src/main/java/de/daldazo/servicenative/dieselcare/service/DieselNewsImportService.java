package de.daldazo.servicenative.dieselcare.service;

import com.google.gson.JsonArray;

/**
 * Keeps the diesel care news (a JSON array, newest first) in the default preference
 * DIESEL_NEWS_JSON.
 */
public class DieselNewsImportService extends PreferenceImportService {

    public static final String DIESEL_NEWS_JSON = "DIESEL_NEWS_JSON";

    public DieselNewsImportService() {
        super("DieselNewsImportService", "news", DIESEL_NEWS_JSON, JsonArray.class);
    }
}
