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
 * rewards the signed-in user took today, taking one (credits from data/ad_reward.json added to the user's balance,
 * refused once today's count reaches the rate), and the ad-free time a reward adds to the user's chapter ends.
 */
public final class ReaderAdService implements Backend.Handler {
    private final Map<String, Integer> takenToday = new HashMap<>();
    private String day = "";
    /** The end of each user's ad-free time. */
    private final Map<Long, Long> freeAdEndTime = new HashMap<>();

    @Override
    public synchronized Backend.Response handle(Backend.Request request) {
        if (!request.host.endsWith("reader.example")) {
            return null;
        }
        JsonObject reward = JsonParser.parseString(Backend.data("ad_reward.json")).getAsJsonObject();
        String source = request.param("source");
        long uid = UserService.userId(request);
        String taken = uid + "/" + source;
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
                status.put("takeCount", takenToday.getOrDefault(taken, 0));
                return AdService.ok(status);
            }
            case "/user/daily-signin/videoExcitation/receive": {
                JsonObject config = reward.getAsJsonObject("videoExcitation").getAsJsonObject(source);
                int count = takenToday.getOrDefault(taken, 0);
                Map<String, Object> result = new LinkedHashMap<>();
                if (uid == -1 || config == null || !config.get("valid").getAsBoolean() || count >= config.get("rate").getAsInt()) {
                    result.put("result", false);
                    result.put("message", "今日奖励已领完");
                    result.put("totalAmount", 0);
                } else {
                    takenToday.put(taken, count + 1);
                    result.put("result", true);
                    result.put("message", "");
                    result.put("totalAmount", UserService.award(uid, config.get("credits").getAsInt()));
                }
                result.put("uid", uid);
                return AdService.ok(result);
            }
            case "/user/pardon/ad/get": {
                Map<String, Object> free = new LinkedHashMap<>();
                long now = System.currentTimeMillis();
                long end = freeAdEndTime.getOrDefault(uid, 0L);
                free.put("time", end);
                free.put("remaining", (int) Math.max(0, (end - now) / 60000));
                return AdService.ok(free);
            }
            case "/user/pardon/ad/add": {
                int minutes = reward.get("freeAdMinutes").getAsInt();
                if (uid != -1) {
                    freeAdEndTime.put(uid, Math.max(freeAdEndTime.getOrDefault(uid, 0L), System.currentTimeMillis()) + minutes * 60000L);
                }
                Map<String, Object> added = new LinkedHashMap<>();
                added.put("result", uid != -1);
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
