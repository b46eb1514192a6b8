package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the statistics endpoint (com.lanrera.android.stat.upload.EventUploader): takes a
 * batch {device, session, events} and answers how many events it received; a body without an
 * events list is refused (400).
 */
public final class StatService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("events.example") || !request.path.equals("/v1/event/upload")) {
            return null;
        }
        JsonObject batch;
        try {
            batch = JsonParser.parseString(request.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.Response.status(400);
        }
        if (!batch.has("events") || !batch.get("events").isJsonArray()) {
            return Backend.Response.status(400);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("received", batch.getAsJsonArray("events").size());
        return Backend.Response.json(result);
    }
}
