package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for com.lanrera.zxbook.splash.SplashService: the splash pictures showing now and the
 * books a new shelf starts with, from data/reader_base.json.
 */
public final class SplashService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example")) {
            return null;
        }
        JsonObject data = JsonParser.parseString(Backend.data("reader_base.json")).getAsJsonObject();
        switch (request.path) {
            case "/system/first-screen-ad/list": {
                long now = System.currentTimeMillis();
                JsonArray showing = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("splash")) {
                    JsonObject splash = e.getAsJsonObject();
                    if (splash.get("startTime").getAsLong() <= now && now < splash.get("endTime").getAsLong()) {
                        showing.add(splash);
                    }
                }
                return ConfigService.ok(showing);
            }
            case "/user/bookshelf-default/list": {
                // A shelf that already has books gets nothing more.
                boolean hasBook = Boolean.parseBoolean(request.param("hasBook"));
                return ConfigService.ok(hasBook ? new JsonArray() : data.getAsJsonArray("packageBooks"));
            }
            default:
                return null;
        }
    }
}
