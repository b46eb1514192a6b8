package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the reader's pop-up window endpoints (view.recommenddialog.RecommendDialogApi,
 * main.exit.ExitApiServices, common.widget.floatwindow.FloatWindowService): each answers the
 * window data/reader_base.json holds for it, or no window.
 */
public final class RecommendDialogApi implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example")) {
            return null;
        }
        JsonObject data = JsonParser.parseString(Backend.data("reader_base.json")).getAsJsonObject();
        switch (request.path) {
            case "/system/recommend/window/get":
            case "/system/newUser/window/get":
            case "/system/general/window/get":
                return ConfigService.ok(orNull(data.getAsJsonObject("windows").get(request.path)));
            case "/system/general/window/key/get":
                return ConfigService.ok(orNull(data.getAsJsonObject("windows").get(request.param("key"))));
            case "/system/recommend/window/list":
                return ConfigService.ok(orNull(led(data.getAsJsonObject("windowGroups"), request.param("groupKey"))));
            case "/system/clientout/window/get":
                return ConfigService.ok(data.get("exitWindow"));
            case "/user/campaign/getTakeInfo":
                return ConfigService.ok(data.get("takeInfo"));
            case "/user/floating-window/get":
                return ConfigService.ok(data.get("floatWidget"));
            default:
                return null;
        }
    }

    /** The recommend window a test's own call puts first (null: the data's order, whose daily caps reach one kind after another day by day). */
    private static volatile String lead;

    /** Puts the window of this uniqueKey first in each group's list, for a test; null goes back to the data's order. */
    public static void lead(String uniqueKey) {
        lead = uniqueKey;
    }

    private static JsonObject led(JsonObject groups, String key) {
        JsonObject group = groups.getAsJsonObject(key);
        if (group == null || lead == null) {
            return group;
        }
        com.google.gson.JsonArray windows = new com.google.gson.JsonArray();
        for (String k : groups.keySet()) {
            for (JsonElement w : groups.getAsJsonObject(k).getAsJsonArray("windows")) {
                if (lead.equals(w.getAsJsonObject().get("uniqueKey").getAsString())) {
                    windows.add(w);
                }
            }
        }
        for (JsonElement w : group.getAsJsonArray("windows")) {
            if (!windows.contains(w)) {
                windows.add(w);
            }
        }
        group.add("windows", windows);
        return group;
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }
}
