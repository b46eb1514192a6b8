/*
 * Rereads config.json on every request and answers each path from a fixed section of it; start
 * returns only the local clock, and ad hosts get the ad settings whatever keys are asked.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the reader's system endpoints (com.lanrera.zxbook.base.config.ConfigService): start
 * (server clock), client info, and the system, ad and user settings lists, answered from
 * data/config.json.
 */
public final class ConfigService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.endsWith("reader.example")) {
            return null;
        }
        JsonObject data = JsonParser.parseString(Backend.data("config.json")).getAsJsonObject();
        boolean adHost = request.host.startsWith("ad.");
        switch (request.path) {
            case "/system/start": {
                Map<String, Object> start = new LinkedHashMap<>();
                start.put("serverTime", System.currentTimeMillis());
                return ok(start);
            }
            case "/system/getClientInfo":
                return ok(data.get("clientInfo"));
            case "/system/setting/listall":
                return ok(data.get("settings"));
            case "/system/setting/list":
                if (adHost) {
                    return ok(data.get("adSettings"));
                }
                return ok(pick(data.getAsJsonObject("settings"), request.param("keys")));
            case "/system/userSetting/listAll":
                return ok(data.get("userSettings"));
            default:
                return null;
        }
    }

    /** The settings named in keys (comma separated); unknown keys are left out. */
    private static JsonObject pick(JsonObject settings, String keys) {
        JsonObject out = new JsonObject();
        if (keys == null) {
            return out;
        }
        for (String key : keys.split(",")) {
            if (settings.has(key.trim())) {
                out.add(key.trim(), settings.get(key.trim()));
            }
        }
        return out;
    }

    /** The app's result envelope (com.lanrera.network.HttpResultBean). */
    static Backend.Response ok(Object value) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.addProperty("message", "");
        result.add("value", value instanceof JsonElement ? (JsonElement) value : Backend.GSON.toJsonTree(value));
        return Backend.Response.json(result.toString());
    }
}
