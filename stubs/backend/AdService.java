package backend;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the ad server (com.lanrera.android.ad.base.config.AdConfigService): the rule list of every ad
 * position (groups, sources and their rates, slot ids, frequency), answered from data/ad_config.json.
 */
public final class AdService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!"ads.example".equals(request.host)) {
            return null;
        }
        if ("/system/ad/list".equals(request.path)) {
            return ok(JsonParser.parseString(Backend.data("ad_config.json")));
        }
        return null;
    }

    /** The app's result envelope (com.lanrera.network.HttpResultBean). */
    static Backend.Response ok(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("message", "");
        result.put("value", value);
        return Backend.Response.json(result);
    }
}
