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
                return ConfigService.ok(orNull(data.getAsJsonObject("windowGroups").get(request.param("groupKey"))));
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

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }
}
