package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the update server (com.lanrera.android.update.zx.UpdateApi): answers the latest
 * release from data/update.json when it is newer than the version code the app sends in its "vc"
 * header, and no release (a null value) otherwise.
 */
public final class UpdateService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example") || !request.path.equals("/system/apkVersion/get")) {
            return null;
        }
        JsonObject latest = JsonParser.parseString(Backend.data("update.json")).getAsJsonObject();
        long installed;
        try {
            installed = Long.parseLong(request.header("vc"));
        } catch (Exception e) {
            installed = 0;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("message", "");
        result.put("value", latest.get("versionCode").getAsLong() > installed ? latest : null);
        return Backend.Response.json(result);
    }
}
