package de.daldazo.servicenative.dieselcare.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import de.daldazo.servicenative.utils.GsonIso8601Datelizer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date of the diesel care backend, given there as ISO-8601 text. Its text is the date in the
 * app's locale (set once at start), e.g. "March 1, 2017".
 */
@JsonAdapter(VWDate.Adapter.class)
public class VWDate {

    private static Locale sLocale = Locale.getDefault();

    public final Date date;

    public VWDate(Date date) {
        this.date = date;
    }

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    @Override
    public String toString() {
        return DateFormat.getDateInstance(DateFormat.LONG, sLocale).format(date);
    }

    static class Adapter implements JsonDeserializer<VWDate> {
        @Override
        public VWDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new VWDate(GsonIso8601Datelizer.parse(json.getAsString()));
        }
    }
}
