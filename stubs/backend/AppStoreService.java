package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the app store's download service that pages start downloads from
 * (com.lanrera.android.hybrid.support.browser.download): /apps/public/download (and /games/...) looks an app up
 * by app_id or package_name in data/hybrid/apps.json and answers its package address; /apps/file/NAME.apk serves
 * a package of the listed size.
 */
public final class AppStoreService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.startsWith("api-app.") && !request.host.startsWith("api-game.")) {
            return null;
        }
        if (request.path.endsWith("/public/download")) {
            JsonObject app = find(request.param("app_id"), request.param("package_name"));
            JsonObject answer = new JsonObject();
            if (app != null) {
                JsonObject value = new JsonObject();
                value.addProperty("download_url", "http://" + request.host + "/apps/file/"
                        + app.get("package_name").getAsString() + ".apk");
                answer.add("value", value);
            }
            return Backend.Response.json(answer);
        }
        if (request.path.startsWith("/apps/file/") && request.path.endsWith(".apk")) {
            String name = request.path.substring("/apps/file/".length(), request.path.length() - 4);
            JsonObject app = find(null, name);
            if (app == null) {
                return Backend.Response.status(404);
            }
            // The served package is only the bytes PK followed by zeros, padded to the listed
            // size. It is not a readable archive, unlike a real Android package, which is a
            // complete ZIP file.
            byte[] body = new byte[app.get("size").getAsInt()];
            body[0] = 'P';
            body[1] = 'K';
            return Backend.Response.of("application/vnd.android.package-archive", body);
        }
        return null;
    }

    private static JsonObject find(String appId, String packageName) {
        JsonArray apps = JsonParser.parseString(Backend.data("hybrid/apps.json")).getAsJsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("app_id").getAsString().equals(appId)
                    || app.get("package_name").getAsString().equals(packageName)) {
                return app;
            }
        }
        return null;
    }
}
