package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the reader's own endpoints (reader.entrance.ReadAwardApi, reader.stats.ReaderStatsService,
 * reader.exit.ReaderExitApi, reader.welfare.FreeReadApi): no reading campaign or free-read offer runs here, so each
 * answers "none"; a task can't be done, reading stats are taken. The exit windows of {@code data/reader_exit.json}:
 * redeem is on, a signed-in user is offered the new-user gift until taking it (its coins go to the balance), and a
 * book's exit window offers its recharge package; the redeem mark is kept for the run.
 */
public final class ReaderService implements Backend.Handler {
    private volatile boolean redeemUser;
    private static final Map<String, Boolean> giftTaken = new ConcurrentHashMap<>();

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example")) {
            return null;
        }
        switch (request.path) {
            case "/user/campaign/process":
            case "/user/campaign/free/process":
            case "/user/campaign/doTask":
                return UserService.fail(4004, "no such task");
            case "/user/stat/reading":
                return ConfigService.ok("ok");
            case "/user/redeem/check":
                return ConfigService.ok(true);
            case "/user/checkCreditsGift/get": {
                String uid = request.header("uid");
                if (!signedIn(uid) || giftTaken.containsKey(uid)) {
                    return ConfigService.ok(JsonNull.INSTANCE);
                }
                JsonObject bean = new JsonObject();
                JsonArray windows = new JsonArray();
                windows.add(window(exitData().getAsJsonObject("newUserGift")));
                bean.add("windows", windows);
                bean.addProperty("status", 1);
                return ConfigService.ok(bean);
            }
            case "/user/user-welfare/add": {
                String uid = request.header("uid");
                if (!signedIn(uid) || giftTaken.putIfAbsent(uid, true) != null) {
                    return UserService.fail(4001, "已领取");
                }
                int gift = exitData().getAsJsonObject("newUserGift").get("creditsGift").getAsInt();
                UserService.award(Long.parseLong(uid), gift);
                JsonObject value = new JsonObject();
                value.addProperty("times", 1);
                value.addProperty("creditsGift", gift);
                return ConfigService.ok(value);
            }
            case "/user/PurchaseInfo/book/get": {
                JsonObject recharge = exitData().getAsJsonObject("recharge").deepCopy();
                recharge.addProperty("ext", recharge.remove("package").toString());
                JsonObject bean = new JsonObject();
                bean.add("window", window(recharge));
                bean.addProperty("status", 1);
                return ConfigService.ok(bean);
            }
            case "/user/redeem/specialUser/add":
                redeemUser = true;
                return ConfigService.ok(true);
            default:
                return null;
        }
    }

    private static boolean signedIn(String uid) {
        return uid != null && uid.matches("\\d+");
    }

    /** Whether the user (uid as the app sends it) took the new-user gift, for the main screen's exit window. */
    static boolean newUserGiftTaken(String uid) {
        return giftTaken.containsKey(uid);
    }

    private static JsonObject exitData() {
        return JsonParser.parseString(Backend.data("reader_exit.json")).getAsJsonObject();
    }

    private static JsonObject window(JsonObject content) {
        JsonObject window = new JsonObject();
        window.addProperty("hasWindow", true);
        window.add("windowContent", content);
        return window;
    }
}
