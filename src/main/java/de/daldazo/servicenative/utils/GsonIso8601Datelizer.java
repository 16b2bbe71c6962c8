/*
 * Gson calls serialize and deserialize for Date once this is registered as its type adapter.
 * deserialize reads the element's string and goes through parse, so Gson and direct callers share
 * one error path.
 */
package de.daldazo.servicenative.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Reads and writes java.util.Date as ISO-8601 text, e.g. "2017-03-01T09:30:00Z" or
 * "2017-03-01T11:30:00+02:00".
 */
public class GsonIso8601Datelizer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(ISO8601Utils.format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parse(json.getAsString());
    }

    /**
     * Parsing starts at index 0. ISO8601Utils' checked ParseException becomes Gson's unchecked
     * JsonParseException, which direct callers also get.
     */
    public static Date parse(String text) {
        try {
            return ISO8601Utils.parse(text, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
