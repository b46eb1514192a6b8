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
 * redeem is on, a signed-in user is offered the new-user gift until taking it (its coins go to the balance) and the
 * recharge that gives chapters until redeeming it; a book's exit window offers a user who never recharged its
 * recharge package, and one who has the recharge that gives chapters (on a book sold by chapter), then the free list
 * and the welfare windows, with status 3 (finished) once the chapters were redeemed; the redeem mark is kept per user.
 */
public final class ReaderService implements Backend.Handler {
    private static final Map<Long, Boolean> REDEEM_USERS = new ConcurrentHashMap<>();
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
                if (!signedIn(uid)) {
                    return ConfigService.ok(JsonNull.INSTANCE);
                }
                JsonObject bean = new JsonObject();
                JsonArray windows = new JsonArray();
                if (!giftTaken.containsKey(uid)) {
                    windows.add(window(exitData().getAsJsonObject("newUserGift")));
                }
                bean.add("windows", windows);
                addChaptersRecharge(bean, Long.parseLong(uid));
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
                long userId = UserService.userId(request);
                JsonObject bean = new JsonObject();
                if (userId >= 0 && UserService.recharged(userId)) {
                    if (byChapter(Long.parseLong(request.param("bookId")))) {
                        addChaptersRecharge(bean, userId);
                    }
                    JsonArray windows = new JsonArray();
                    windows.add(window(exitData().getAsJsonObject("freeList")));
                    windows.add(window(exitData().getAsJsonObject("welfare")));
                    bean.add("windows", windows);
                    bean.addProperty("status", UserService.redeemed(userId, chaptersPackageId()) ? 3 : 1);
                    return ConfigService.ok(bean);
                }
                JsonObject recharge = exitData().getAsJsonObject("recharge").deepCopy();
                recharge.addProperty("ext", recharge.remove("package").toString());
                bean.add("window", window(recharge));
                bean.addProperty("status", 1);
                return ConfigService.ok(bean);
            }
            case "/user/redeem/specialUser/add": {
                long userId = UserService.userId(request);
                if (userId < 0) {
                    return UserService.fail(401, "unauthorized");
                }
                REDEEM_USERS.put(userId, true);
                return ConfigService.ok(true);
            }
            default:
                return null;
        }
    }

    /** Whether the user was marked a special redeem user (/user/redeem/specialUser/add). */
    public static boolean redeemUser(long userId) {
        return REDEEM_USERS.containsKey(userId);
    }

    /** The exit windows' recharge package of this id that gives chapters, or null. */
    static JsonObject chaptersPackage(long packageId) {
        return packageId == chaptersPackageId() ? exitData().getAsJsonObject("rechargeChapters").getAsJsonObject("package") : null;
    }

    private static long chaptersPackageId() {
        return exitData().getAsJsonObject("rechargeChapters").getAsJsonObject("package").get("id").getAsLong();
    }

    /** The recharge that gives chapters, its package as the window's ext, until the user has redeemed it. */
    private static void addChaptersRecharge(JsonObject bean, long userId) {
        if (UserService.redeemed(userId, chaptersPackageId())) {
            return;
        }
        JsonObject recharge = exitData().getAsJsonObject("rechargeChapters").deepCopy();
        recharge.addProperty("ext", recharge.remove("package").toString());
        bean.add("rechargeWindow", window(recharge));
    }

    private static boolean byChapter(long bookId) {
        for (com.google.gson.JsonElement book : JsonParser.parseString(Backend.data("books.json")).getAsJsonObject().getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("id").getAsLong() == bookId) {
                return "by_chapter".equals(book.getAsJsonObject().get("payType").getAsString());
            }
        }
        return false;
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
