package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for com.lanrera.zxbook.splash.SplashService: the splash pictures showing now (data/reader_base.json)
 * and the books a new shelf starts with (data/books.json's shelfDefault).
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
                // A shelf that already has books, or was given them before (lastTime), gets nothing more.
                boolean hasBook = Boolean.parseBoolean(request.param("hasBook")) || Long.parseLong(request.param("lastTime")) > 0;
                return ConfigService.ok(hasBook ? new JsonArray() : BookService.shelfDefault());
            }
            default:
                return null;
        }
    }
}
