/*
 * Part of the replacement server (see ReplacementServer): the breakdown backend of the country
 * hosts ({cc}.backend.example), where BreakdownRequestService files a breakdown.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /vwsa/rest/servicerequests with the form fields of the breakdown stores them under a new id
 * and answers {"esito": id}.
 */
public class BreakdownBackend extends Backend {

    private final List<Map<String, String>> mStored = new ArrayList<>();

    @Override
    public synchronized Answer answer(Request request) {
        if (!"POST".equals(request.method) || !request.path.equals("/vwsa/rest/servicerequests")) {
            return Answer.status(404);
        }
        mStored.add(new LinkedHashMap<>(request.params));
        return Answer.json("{\"esito\":" + mStored.size() + "}");
    }

    /** The stored breakdowns' form fields; the id of each is its place in the list plus one. */
    public synchronized List<Map<String, String>> stored() {
        return new ArrayList<>(mStored);
    }
}
