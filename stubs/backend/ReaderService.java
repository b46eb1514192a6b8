package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the reader's own endpoints (reader.entrance.ReadAwardApi, reader.stats.ReaderStatsService,
 * reader.exit.ReaderExitApi, reader.welfare.FreeReadApi). The reading campaigns of {@code data/read_award.json}
 * (the reading award and the free-read award): per user, today's tiers and how many are taken; a tier is taken once
 * the reading time the app reports (its uploaded reading cycles, or the claim's own minutes) reaches it; reading stats
 * are taken. The exit windows of {@code data/reader_exit.json}:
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
                return awardProcess(request, "read");
            case "/user/campaign/free/process":
                return awardProcess(request, "free");
            case "/user/campaign/doTask":
                return doTask(request);
            case "/user/stat/reading":
                readingReport(request);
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
                    if (BookService.byChapter(Long.parseLong(request.param("bookId")))) {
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

    /** Reading time the app reported per user and day (yyyyMMdd), in ms. */
    private static final Map<String, Long> READ_MILLIS = new ConcurrentHashMap<>();
    /** Tiers of a campaign taken per user, campaign and day. */
    private static final Map<String, Integer> TAKEN = new ConcurrentHashMap<>();
    /** Cash (in cents) the money tiers gave each user. */
    private static final Map<Long, Integer> CASH = new ConcurrentHashMap<>();

    /** Cash (in cents) the reading awards gave the user, for the balance. */
    static int cash(long userId) {
        return CASH.getOrDefault(userId, 0);
    }

    private static String today() {
        return day(System.currentTimeMillis());
    }

    private static String day(long millis) {
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(new java.util.Date(millis));
    }

    /** The reading cycles the app uploads (bookId, chapterId, startTime, endTime): today's count for the user. */
    private static void readingReport(Backend.Request request) {
        long uid = UserService.userId(request);
        if (uid == -1) {
            return;
        }
        for (com.google.gson.JsonElement e : JsonParser.parseString(new String(request.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray()) {
            long start = e.getAsJsonObject().get("startTime").getAsLong();
            long end = e.getAsJsonObject().get("endTime").getAsLong();
            READ_MILLIS.merge(uid + "/" + day(start), Math.max(0, end - start), Long::sum);
        }
    }

    private static JsonObject campaign(String key, String value) {
        for (com.google.gson.JsonElement e : JsonParser.parseString(Backend.data("read_award.json")).getAsJsonObject().getAsJsonArray("campaigns")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's reading campaign of this kind today: its tiers and how many of them are taken. */
    private static Backend.Response awardProcess(Backend.Request request, String kind) {
        long uid = UserService.userId(request);
        if (uid == -1) {
            return UserService.fail(401, "unauthorized");
        }
        JsonObject campaign = campaign("kind", kind);
        JsonObject info = new JsonObject();
        info.addProperty("campaignId", campaign.get("campaignId").getAsInt());
        info.addProperty("taskId", campaign.get("taskId").getAsInt());
        info.addProperty("todayExecTimes", TAKEN.getOrDefault(uid + "/" + campaign.get("campaignId") + "/" + today(), 0));
        info.add("readScoreExts", campaign.get("readScoreExts"));
        JsonObject bean = new JsonObject();
        bean.add("taskTodayInfo", info);
        bean.addProperty("taskName", campaign.get("taskName").getAsString());
        if (campaign.has("config")) {
            bean.addProperty("config", campaign.get("config").toString());
        }
        return ConfigService.ok(bean);
    }

    /**
     * Takes the next tier of a campaign once the user's reading today reaches it: the reading the app uploaded, or
     * the minutes (ext) the claim reports since its start (startTaskTime), no more than have passed since. Its score
     * goes to the coin balance, its money to the cash balance.
     */
    private static synchronized Backend.Response doTask(Backend.Request request) {
        long uid = UserService.userId(request);
        if (uid == -1) {
            return UserService.fail(401, "unauthorized");
        }
        JsonObject campaign = campaign("campaignId", String.valueOf(request.param("id")));
        if (campaign == null || !campaign.get("taskId").getAsString().equals(request.param("taskId"))) {
            return UserService.fail(4004, "没有这个任务");
        }
        long claimed = Math.min(Long.parseLong(request.param("ext")),
                (System.currentTimeMillis() - Long.parseLong(request.param("startTaskTime"))) / 60_000);
        long minutes = Math.max(claimed, READ_MILLIS.getOrDefault(uid + "/" + today(), 0L) / 60_000);
        JsonArray tiers = campaign.getAsJsonArray("readScoreExts");
        int reached = 0;
        while (reached < tiers.size() && tiers.get(reached).getAsJsonObject().get("readTime").getAsLong() <= minutes) {
            reached++;
        }
        String key = uid + "/" + campaign.get("campaignId") + "/" + today();
        int taken = TAKEN.getOrDefault(key, 0);
        if (reached == 0) {
            return UserService.fail(4002, "阅读时长未达到");
        }
        if (reached <= taken) {
            return UserService.fail(4003, "奖励已领取");
        }
        JsonObject tier = tiers.get(taken).getAsJsonObject();
        TAKEN.put(key, taken + 1);
        if (tier.has("score")) {
            UserService.award(uid, tier.get("score").getAsInt());
        }
        if (tier.has("money")) {
            CASH.merge(uid, tier.get("money").getAsInt(), Integer::sum);
        }
        return ConfigService.ok(new JsonObject());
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
