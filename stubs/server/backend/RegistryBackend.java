/*
 * Part of the replacement server (see ReplacementServer): the push registry (registry.example),
 * keeping the devices registered for push messages.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST /register/Google/{package}/{token} with the device's payload ({"Device": {...}}) stores
 * that payload under the token, replacing an earlier one, and answers 200; DELETE
 * /unregister/Google/{package}/{token} removes the token's registration, 404 when there is none.
 */
public class RegistryBackend extends Backend {

    private final Map<String, JsonObject> mRegistrations = new LinkedHashMap<>();

    @Override
    public synchronized Answer answer(Request request) {
        String[] segments = request.segments();
        if (segments.length != 4 || !"Google".equals(segments[1])) {
            return Answer.status(404);
        }
        String token = segments[3];
        if ("register".equals(segments[0]) && "POST".equals(request.method)) {
            JsonObject payload = parse(request.body);
            if (payload == null || !payload.has("Device") || !payload.get("Device").isJsonObject()) {
                return Answer.status(400);
            }
            mRegistrations.put(token, payload);
            return Answer.text("registered " + token);
        }
        if ("unregister".equals(segments[0]) && "DELETE".equals(request.method)) {
            return mRegistrations.remove(token) == null ? Answer.status(404) : Answer.text("unregistered " + token);
        }
        return Answer.status(405);
    }

    /** The registrations kept, payload by token, oldest first. */
    public synchronized Map<String, JsonObject> registrations() {
        return new LinkedHashMap<>(mRegistrations);
    }
}
