package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the reader's ad endpoints: the reading ad strategy (com.lanrera.zxbook.reader.ad.AdStrategyService,
 * data/ad_strategy.json) and the reward video ones (ReaderVideoRewardService): reward settings per source, how many
 * rewards were taken today, taking one (credits from data/ad_reward.json, refused once today's count reaches the
 * rate), and the ad-free time a reward adds to chapter ends.
 */
public final class ReaderAdService implements Backend.Handler {
    private final Map<String, Integer> takenToday = new HashMap<>();
    private String day = "";
    private long freeAdEndTime;

    @Override
    public synchronized Backend.Response handle(Backend.Request request) {
        if (!request.host.endsWith("reader.example")) {
            return null;
        }
        JsonObject reward = JsonParser.parseString(Backend.data("ad_reward.json")).getAsJsonObject();
        String source = request.param("source");
        newDay();
        switch (request.path) {
            case "/system/ad/strategy/get":
                return AdService.ok(JsonParser.parseString(Backend.data("ad_strategy.json")));
            case "/system/daily-signin/videoExcitation":
                JsonObject settings = reward.getAsJsonObject("videoExcitation");
                return AdService.ok(source != null && settings.has(source) ? settings.get(source) : new JsonObject());
            case "/user/daily-signin/videoExcitation/receiveStatus": {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("result", true);
                status.put("takeCount", takenToday.getOrDefault(source, 0));
                return AdService.ok(status);
            }
            case "/user/daily-signin/videoExcitation/receive": {
                JsonObject config = reward.getAsJsonObject("videoExcitation").getAsJsonObject(source);
                int taken = takenToday.getOrDefault(source, 0);
                Map<String, Object> result = new LinkedHashMap<>();
                if (config == null || !config.get("valid").getAsBoolean() || taken >= config.get("rate").getAsInt()) {
                    result.put("result", false);
                    result.put("message", "今日奖励已领完");
                    result.put("totalAmount", 0);
                } else {
                    takenToday.put(source, taken + 1);
                    result.put("result", true);
                    result.put("message", "");
                    result.put("totalAmount", config.get("credits").getAsInt());
                }
                result.put("uid", 0);
                return AdService.ok(result);
            }
            case "/user/pardon/ad/get": {
                Map<String, Object> free = new LinkedHashMap<>();
                long now = System.currentTimeMillis();
                free.put("time", freeAdEndTime);
                free.put("remaining", (int) Math.max(0, (freeAdEndTime - now) / 60000));
                return AdService.ok(free);
            }
            case "/user/pardon/ad/add": {
                int minutes = reward.get("freeAdMinutes").getAsInt();
                freeAdEndTime = Math.max(freeAdEndTime, System.currentTimeMillis()) + minutes * 60000L;
                Map<String, Object> added = new LinkedHashMap<>();
                added.put("result", true);
                added.put("min", minutes);
                return AdService.ok(added);
            }
            default:
                return null;
        }
    }

    /** Reward counts are per day. */
    private void newDay() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        if (!today.equals(day)) {
            day = today;
            takenToday.clear();
        }
    }
}
