package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the reader's account server (share.reader.example: common.auth.AuthService, user.account
 * UserService and VipService) and the user endpoints of api.reader.example (user.purchase.PurchaseService,
 * user.feedback.FeedbackService). It keeps accounts, tokens, coin balances, orders, purchases and feedback
 * messages in memory, computed from what the app sends. Codes sent "by SMS" land in {@link #smsCode}.
 * Recharge orders stay unpaid: nothing here pays them, only a test's own {@link #markPaid} call does.
 */
public final class UserService implements Backend.Handler {

    /** One account. */
    static final class Account {
        long id;
        String phone;
        String nickname;
        String icon = "";
        boolean guest;
        String device;
        int credits;
        final List<String> grantTypes = new ArrayList<>();
        final List<Map<String, Object>> rechargeBills = new ArrayList<>();
        final List<Map<String, Object>> consumeBills = new ArrayList<>();
        final Map<Long, List<Long>> boughtChapters = new LinkedHashMap<>();
        final List<Long> boughtBooks = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
        final List<Map<String, Object>> chapterFeedback = new ArrayList<>();

        /** A chapter is the user's once bought alone or with its whole book. */
        boolean owns(long bookId, long chapterId) {
            return boughtBooks.contains(bookId) || boughtChapters.getOrDefault(bookId, new ArrayList<>()).contains(chapterId);
        }
    }

    private static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Long> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    /** Uploaded images by the address handed back, as sent. */
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> BEHAVIORS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> FREE_RECEIVED = new ConcurrentHashMap<>();
    private static final Map<String, Long> FREE_UNTIL = new ConcurrentHashMap<>();
    /** Free VIP grants by user id (VipBean: id, userId, type, createTime, endTime): one per user. */
    private static final Map<Long, Map<String, Object>> VIPS = new ConcurrentHashMap<>();
    /** Free-reading awards (a reward video each) a user may take per day. */
    private static final int FREE_TIMES = 3;
    private static final Random RANDOM = new Random();
    private static long nextId = 10001;

    /** The code last sent to this phone, as the user would read it from the SMS. */
    public static String smsCode(String phone) {
        return SMS.get(phone);
    }

    /** Pays an order, as the pay channel's callback would: a test's own call only. */
    public static synchronized void markPaid(String orderId) {
        Map<String, Object> order = ORDERS.get(orderId);
        if (order == null || Boolean.TRUE.equals(order.get("paid"))) {
            return;
        }
        order.put("paid", true);
        Account account = ACCOUNTS.get((Long) order.get("userId"));
        int coins = (Integer) order.get("credits") + (Integer) order.get("creditsGift");
        account.credits += coins;
        account.rechargeBills.add(bill("充值" + coins + "书币", coins));
    }

    /** The orders created so far (id -> order), newest last. */
    public static List<Map<String, Object>> orders() {
        return new ArrayList<>(ORDERS.values());
    }

    /** The reading behaviours recorded for a uid (the uid header the app sends), in order. */
    public static List<String> behaviors(String uid) {
        return BEHAVIORS.getOrDefault(uid, new ArrayList<>());
    }

    /** Whether the user (uid as the app sends it) bought this chapter or its whole book. */
    public static boolean bought(String uid, long bookId, long chapterId) {
        Account account = account(uid);
        return account != null && account.owns(bookId, chapterId);
    }

    /** The account of a uid as the app sends it, or null. */
    private static Account account(String uid) {
        return uid == null || !uid.matches("\\d+") ? null : ACCOUNTS.get(Long.parseLong(uid));
    }

    /** Whether the user's free reading time (taken with a reward video) runs now. */
    public static boolean freeReading(String uid) {
        Long until = FREE_UNTIL.get(String.valueOf(uid));
        return until != null && until > System.currentTimeMillis();
    }

    /** Whether the server subsidises the user (uid as the app sends it): a reader who never recharged. */
    public static boolean subsidised(String uid) {
        Account account = account(uid);
        return account != null && account.rechargeBills.isEmpty();
    }

    /** The feedback a user sent (content, contact, imgs: the list of uploaded addresses), oldest first. */
    public static List<Map<String, Object>> feedback(long userId) {
        return ACCOUNTS.get(userId).feedback;
    }

    /** The chapter error reports a user sent (bookId, chapter, type). */
    public static List<Map<String, Object>> chapterFeedback(long userId) {
        return ACCOUNTS.get(userId).chapterFeedback;
    }

    /** Whether an image was uploaded under this address. */
    public static boolean uploaded(String url) {
        return IMAGES.containsKey(url);
    }

    /** Sets an account's balance, as an earlier recharge would have. */
    public static void setCredits(long userId, int credits) {
        ACCOUNTS.get(userId).credits = credits;
    }

    /** The signed-in user's id (-1: nobody), for the other handlers. */
    public static long userId(Backend.Request request) {
        Account me = current(request);
        return me == null ? -1 : me.id;
    }

    /** Whether the signed-in user has an account of their own (a phone), not a device's guest account. */
    public static boolean registered(Backend.Request request) {
        Account me = current(request);
        return me != null && !me.guest;
    }

    /** Whether the user (uid as the app sends it) holds a free VIP that has not ended. */
    public static boolean vip(String uid) {
        return account(uid) != null && vipOf(Long.parseLong(uid)) != null;
    }

    private static Map<String, Object> vipOf(long userId) {
        Map<String, Object> vip = VIPS.get(userId);
        return vip != null && (Long) vip.get("endTime") > System.currentTimeMillis() ? vip : null;
    }

    /** The free VIP of data/user.json's freeVip for its days, granted once per user (VipBeanResult). */
    private static synchronized Map<String, Object> grantVip(Account me, JsonObject offer) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (VIPS.containsKey(me.id)) {
            result.put("result", false);
            result.put("message", offer.get("takenMessage").getAsString());
            return result;
        }
        long now = System.currentTimeMillis();
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("id", VIPS.size() + 1);
        vip.put("userId", me.id);
        vip.put("type", offer.get("type").getAsInt());
        vip.put("createTime", now);
        vip.put("endTime", now + offer.get("days").getAsLong() * 86_400_000L);
        VIPS.put(me.id, vip);
        result.put("result", true);
        result.put("message", offer.get("message").getAsString());
        result.put("data", vip);
        result.put("windowKey", offer.get("windowKey").getAsString());
        return result;
    }

    /** Credits a reward to a user's balance and returns the new balance. */
    public static synchronized int award(long userId, int credits) {
        Account account = ACCOUNTS.get(userId);
        account.credits += credits;
        return account.credits;
    }

    /** Whether the user has paid a recharge. */
    static boolean recharged(long userId) {
        Account account = ACCOUNTS.get(userId);
        return account != null && !account.rechargeBills.isEmpty();
    }

    /** Whether the user has redeemed the chapters that come with this recharge package. */
    static boolean redeemed(long userId, long packageId) {
        return ORDERS.values().stream().anyMatch(o -> o.get("userId").equals(userId)
                && String.valueOf(packageId).equals(o.get("packageId")) && Boolean.TRUE.equals(o.get("redeemed")));
    }

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.endsWith("reader.example") || request.host.startsWith("ad.")) {
            return null;
        }
        JsonObject data = JsonParser.parseString(Backend.data("user.json")).getAsJsonObject();
        Account me = current(request);
        switch (request.path) {
            case "/oauth/verify-code": {
                String phone = request.param("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail(400, "手机号格式错误");
                }
                SMS.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                return ok(true);
            }
            case "/oauth/token":
                return token(request);
            case "/oauth/guest":
                return guest(request.param("device_info"));
            case "/oauth/refresh": {
                Long id = REFRESH.get(String.valueOf(request.param("refresh_token")));
                return id == null ? fail(401, "refresh token invalid") : ok(issue(ACCOUNTS.get(id)));
            }
            case "/oauth/switch":
                return token(request);
            case "/oauth/bind":
                return bind(request, me);
            case "/user/guest/award-config":
                return ok(data.get("guestAward"));
            case "/user/guest/bind-award":
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                me.credits += 100;
                return ok(true);
            case "/user/info":
                return me == null ? fail(401, "unauthorized") : ok(userJson(me));
            case "/user/getUserInfo": {
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                // label 1: a reader who never recharged (the one the reader's chapter-end reward video is for)
                info.put("userLabel", me.rechargeBills.isEmpty() ? 1 : 0);
                info.put("subsidy", subsidised(String.valueOf(me.id)));
                info.put("newUser", me.rechargeBills.isEmpty() && me.consumeBills.isEmpty());
                info.put("hadRecharge", !me.rechargeBills.isEmpty());
                return ok(info);
            }
            case "/user/nickname/update": {
                String name = request.param("nickName");
                if (me == null || name == null || name.trim().isEmpty()) {
                    return fail(400, "昵称不能为空");
                }
                me.nickname = name.trim();
                return ok(true);
            }
            case "/user/avatar/update":
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                me.icon = request.param("avatar");
                return ok(true);
            case "/user/credits/get": {
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                Map<String, Object> credits = new LinkedHashMap<>();
                credits.put("totalAmount", me.credits);
                credits.put("creditsAmount", me.credits);
                credits.put("creditsGiftAmount", 0);
                credits.put("expireSoonAmount", 0);
                return ok(credits);
            }
            case "/user/credits-detail/list": {
                List<Map<String, Object>> detail = new ArrayList<>();
                Map<String, Object> all = new LinkedHashMap<>();
                all.put("amount", me == null ? 0 : me.credits);
                all.put("source", "recharge");
                all.put("tip", "充值书币");
                all.put("style", "");
                detail.add(all);
                return ok(detail);
            }
            case "/user/recharge-bill/list":
                return ok(me == null ? new ArrayList<>() : me.rechargeBills);
            case "/user/consume-bill/list":
                return ok(me == null ? new ArrayList<>() : page(me.consumeBills, request));
            case "/user/expire-credits-bill/list":
                return ok(new ArrayList<>());
            case "/system/payment-type/list":
                return ok(data.get("paymentTypes"));
            case "/user/recharge-plan/list":
            case "/user/recharge-plan/listHuawei":
                return ok(data.get("rechargePlans"));
            case "/user/recharge/coupon/canuseCount":
                return ok("0");
            case "/user/recharge/create":
                return order(request, me, data.getAsJsonObject("rechargePlans"));
            case "/user/redeemPurchase":
                return redeem(request, me);
            case "/user/balance/get": {
                Map<String, Object> balance = new LinkedHashMap<>();
                balance.put("amount", me == null ? 0 : ReaderService.cash(me.id));
                balance.put("withdrawal_amount", 3000);
                return ok(balance);
            }
            case "/user/vip/get":
                return me == null ? fail(401, "unauthorized") : ok(vipOf(me.id));
            case "/user/vip/add":
                return me == null ? fail(401, "unauthorized") : ok(grantVip(me, data.getAsJsonObject("freeVip")));
            case "/user/purchase":
                return purchase(request, me);
            case "/user/purchase-record/get": {
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                long bookId = Long.parseLong(request.param("bookId"));
                // Bought chapters as the catalogue numbers them (chapter id = book id * 1000 + its
                // 1-based place), a Base64 little-endian bit set like the app's PurchaseInfo reads.
                java.util.BitSet bought = new java.util.BitSet();
                for (long chapterId : me.boughtChapters.getOrDefault(bookId, new ArrayList<>())) {
                    bought.set((int) (chapterId - bookId * 1000));
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("bookId", bookId);
                info.put("buyWhole", me.boughtBooks.contains(bookId));
                info.put("chaptersRecord", java.util.Base64.getEncoder().encodeToString(bought.toByteArray()));
                return ok(info);
            }
            case "/user/purchased-book/list":
                return me == null ? fail(401, "unauthorized") : ok(page(purchasedBooks(me), request));
            case "/user/purchaseOrderByBook/list": {
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                List<Map<String, Object>> bills = new ArrayList<>();
                for (Map<String, Object> bill : me.consumeBills) {
                    if (request.param("bookId").equals(String.valueOf(bill.get("bookId")))) {
                        bills.add(bill);
                    }
                }
                return ok(bills);
            }
            case "/user/purchase/order/get":
                return me == null ? fail(401, "unauthorized") : ok(orderWelfare(me, data));
            case "/user/purchase/getUserExclusiveWelfare":
                return ok(null);
            case "/user/favourablePurchase":
                return welfarePurchase(request, me, data, false);
            case "/user/purchase/coupon":
                return welfarePurchase(request, me, data, true);
            case "/system/purchaseText/get":
                return ok(data.get("purchaseText"));
            case "/user/feedback/add": {
                if (me == null) {
                    return fail(401, "unauthorized");
                }
                String content = request.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return fail(400, "反馈内容不能为空");
                }
                Map<String, Object> feedback = new LinkedHashMap<>();
                feedback.put("id", (long) me.feedback.size() + 1);
                feedback.put("userFeedbackId", (long) me.feedback.size() + 1);
                feedback.put("userId", me.id);
                feedback.put("status", 0);
                feedback.put("content", content);
                feedback.put("contact", request.param("contact"));
                List<String> imgs = new ArrayList<>();
                for (String pair : request.text().split("&")) {
                    if (pair.startsWith("imgs=")) {
                        // the app sends each address URL-encoded (ImageUploadHelper), inside the form's own encoding
                        String img = java.net.URLDecoder.decode(pair.substring(5), java.nio.charset.StandardCharsets.UTF_8);
                        imgs.add(java.net.URLDecoder.decode(img, java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
                feedback.put("imgs", imgs);
                feedback.put("createTime", System.currentTimeMillis());
                me.feedback.add(feedback);
                return ok(String.valueOf(feedback.get("id")));
            }
            case "/user/feedback/detail/get": {
                Map<String, Object> feedback = feedback(me, request.param("userFeedbackId"));
                if (feedback == null) {
                    return fail(404, "no such feedback");
                }
                long max = request.param("maxMsgId") == null ? 0 : Long.parseLong(request.param("maxMsgId"));
                List<Map<String, Object>> newer = new ArrayList<>();
                for (Map<String, Object> msg : messages(feedback)) {
                    if ((Long) msg.get("id") > max) {
                        newer.add(msg);
                    }
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("msg", newer);
                detail.put("feedBack", feedback);
                return ok(detail);
            }
            case "/user/feedback/detail/add": {
                Map<String, Object> feedback = feedback(me, request.param("userFeedbackId"));
                if (feedback == null) {
                    return fail(404, "no such feedback");
                }
                int type = request.param("type") == null ? 0 : Integer.parseInt(request.param("type"));
                String content = request.param("content") != null ? request.param("content") : partText(request);
                Map<String, Object> msg = message(feedback, me.id, type, content);
                // The stand-in service desk acknowledges each text message it gets.
                if (type == 0) {
                    message(feedback, 0, 0, "已收到：" + content);
                    feedback.put("status", 2);
                }
                return ok(msg);
            }
            case "/user/feedback/list":
                return ok(me == null ? new ArrayList<>() : page(me.feedback, request));
            case "/system/uploadImg.do": {
                String url = "https://img.reader.example/feedback/" + (IMAGES.size() + 1) + ".jpg";
                IMAGES.put(url, request.body);
                return ok(url);
            }
            case "/user/chapter/feedback/add": {
                if (me == null || request.param("bookId") == null || request.param("type") == null || request.param("type").isEmpty()) {
                    return ok(false);
                }
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("bookId", Long.parseLong(request.param("bookId")));
                report.put("chapter", Long.parseLong(request.param("chapter")));
                report.put("type", request.param("type"));
                me.chapterFeedback.add(report);
                return ok(true);
            }
            case "/system/recordUserBehavior": {
                String behavior = request.param("behavior");
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("result", behavior != null && behavior.matches("[a-z_]+"));
                if (Boolean.TRUE.equals(result.get("result"))) {
                    BEHAVIORS.computeIfAbsent(request.header("uid"), k -> new ArrayList<>()).add(behavior);
                }
                return ok(result);
            }
            case "/user/daily-signin/get": {
                // The app only reads the sign-in status (signing in is the welfare web page's), so no
                // day is signed here yet.
                int days = 0;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("days", days);
                info.put("hasSignToday", false);
                info.put("times", days);
                Map<String, Object> signin = new LinkedHashMap<>();
                signin.put("info", info);
                signin.put("now", days % 7 + 1);
                signin.put("plan", data.get("signinPlan"));
                // the welfare web page, where the user signs in
                Map<String, Object> link = new LinkedHashMap<>();
                link.put("url", "https://res.reader.example/cbook_h5/welfare/index.html");
                link.put("title", "福利");
                link.put("enableRefresh", false);
                signin.put("linkInfo", link);
                return ok(signin);
            }
            case "/user/campaign/taskFree/time":
                return ok(freeTime(String.valueOf(request.header("uid"))));
            case "/user/campaign/ad/receiveFree": {
                String uid = String.valueOf(request.header("uid"));
                Map<String, Object> award = freeTime(uid);
                if (!Boolean.TRUE.equals(award.get("canReceive"))) {
                    return fail(400, "今日次数已用完");
                }
                FREE_RECEIVED.merge(uid, 1, Integer::sum);
                long now = System.currentTimeMillis();
                FREE_UNTIL.put(uid, Math.max(now, FREE_UNTIL.getOrDefault(uid, 0L)) + 30 * 60 * 1000L);
                Map<String, Object> gain = new LinkedHashMap<>();
                gain.put("canReceiveTimes", FREE_TIMES - FREE_RECEIVED.get(uid));
                gain.put("seconds", 30 * 60);
                return ok(gain);
            }
            default:
                return null;
        }
    }

    private static Account current(Backend.Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        Long id = TOKENS.get(auth.substring(7));
        return id == null ? null : ACCOUNTS.get(id);
    }

    /** Phone code or third-party code sign-in (and switching to it): checks the code the SMS carried. */
    private static synchronized Backend.Response token(Backend.Request request) {
        String grant = request.param("grant_type");
        if (!"phone".equals(grant)) {
            return fail(400, "不支持的登录方式");
        }
        String phone = request.param("phone");
        String code = request.param("code");
        if (phone == null || code == null || phone.isEmpty() || code.isEmpty()) {
            return fail(400, "请输入手机号和验证码");
        }
        if (!code.equals(SMS.get(phone))) {
            return fail(400, "验证码错误");
        }
        SMS.remove(phone);
        Account account = null;
        for (Account a : ACCOUNTS.values()) {
            if (phone.equals(a.phone)) {
                account = a;
            }
        }
        if (account == null) {
            account = create();
            account.phone = phone;
            account.nickname = "书友" + phone.substring(7);
            account.grantTypes.add("phone");
        }
        return ok(issue(account));
    }

    /** Binds the phone to the signed-in guest account, which keeps its id, books and coins. */
    private static synchronized Backend.Response bind(Backend.Request request, Account me) {
        if (me == null) {
            return fail(401, "unauthorized");
        }
        String phone = request.param("phone");
        String code = request.param("code");
        if (code == null || !code.equals(SMS.get(phone))) {
            return fail(400, "验证码错误");
        }
        SMS.remove(phone);
        me.phone = phone;
        me.guest = false;
        me.grantTypes.add("phone");
        return ok(issue(me));
    }

    private static synchronized Backend.Response guest(String device) {
        if (device == null || device.isEmpty()) {
            return fail(400, "缺少设备信息");
        }
        for (Account a : ACCOUNTS.values()) {
            if (a.guest && device.equals(a.device)) {
                return ok(issue(a));
            }
        }
        Account account = create();
        account.guest = true;
        account.device = device;
        account.nickname = "游客" + account.id;
        return ok(issue(account));
    }

    private static Account create() {
        Account account = new Account();
        account.id = nextId++;
        ACCOUNTS.put(account.id, account);
        return account;
    }

    private static Map<String, Object> issue(Account account) {
        String access = "at-" + account.id + "-" + Long.toHexString(RANDOM.nextLong());
        String refresh = "rt-" + account.id + "-" + Long.toHexString(RANDOM.nextLong());
        TOKENS.put(access, account.id);
        REFRESH.put(refresh, account.id);
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("access_token", access);
        entity.put("refresh_token", refresh);
        entity.put("user_id", account.id);
        return entity;
    }

    private static Map<String, Object> userJson(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("phone", account.phone);
        user.put("nickname", account.nickname);
        user.put("icon", account.icon);
        user.put("grantTypes", account.grantTypes);
        return user;
    }

    /**
     * Creates an unpaid order for a plan the recharge plan list holds, at its own price; plan id 0 (the buy dialog's
     * shortfall) orders the figures sent when they are a plan's, or when they buy at the gift-less plan's base rate.
     */
    private static synchronized Backend.Response order(Backend.Request request, Account me, JsonObject plans) {
        if (me == null) {
            return fail(401, "unauthorized");
        }
        String type = request.param("paymentType");
        if (!"alipay".equals(type) && !"wxpay".equals(type)) {
            return fail(400, "不支持该支付类型");
        }
        // the plan by its plan id when the app sends one, else by its price, credits and gift, or by the base rate
        boolean byAmount = "0".equals(request.param("rechargePlanId"));
        int money = byAmount ? Integer.parseInt(request.param("payAmount")) : 0;
        int credits = byAmount ? Integer.parseInt(request.param("credits")) : 0;
        int gift = byAmount ? Integer.parseInt(request.param("creditsGift")) : 0;
        JsonObject plan = null;
        for (String list : new String[]{"specialPackages", "basicPackages"}) {
            for (com.google.gson.JsonElement e : plans.getAsJsonArray(list)) {
                JsonObject p = e.getAsJsonObject();
                if (byAmount ? money == p.get("money").getAsInt() && credits == p.get("credits").getAsInt()
                        && gift == p.get("creditsGift").getAsInt()
                        || money > 0 && gift == 0 && p.get("creditsGift").getAsInt() == 0
                        && (long) credits * p.get("money").getAsInt() == (long) money * p.get("credits").getAsInt()
                        : p.get("planId").getAsString().equals(request.param("rechargePlanId"))) {
                    plan = p;
                }
            }
        }
        if (plan == null) {
            return fail(400, "充值方案不存在");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        String orderId = "o" + (ORDERS.size() + 1);
        order.put("orderId", orderId);
        order.put("userId", me.id);
        order.put("payAmount", byAmount ? money : plan.get("money").getAsInt());
        order.put("credits", byAmount ? credits : plan.get("credits").getAsInt());
        order.put("creditsGift", byAmount ? gift : plan.get("creditsGift").getAsInt());
        order.put("paid", false);
        order.put("packageId", request.param("packageId"));
        ORDERS.put(orderId, order);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("orderId", orderId);
        bean.put("queryContent", "alipay".equals(type) ? "out_trade_no=" + orderId + "&total_amount=" + order.get("payAmount")
                : "{\"appid\":\"wx\",\"partnerid\":\"p\",\"prepayid\":\"" + orderId + "\",\"noncestr\":\"n\",\"timestamp\":\"0\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        return ok(bean);
    }

    /**
     * Buys chapters (chapterIds given) or the whole book with coins at the server's own price; another price, too few
     * coins, or a chapter or book the user owns already buys nothing; nor does a book whose purchase is disabled.
     */
    private static synchronized Backend.Response purchase(Backend.Request request, Account me) {
        if (me == null) {
            return fail(401, "unauthorized");
        }
        long bookId = Long.parseLong(request.param("bookId"));
        int price = Integer.parseInt(request.param("price"));
        List<Long> chapters = new ArrayList<>();
        for (String pair : request.text().split("&")) {
            if (pair.startsWith("chapterIds=") && pair.length() > "chapterIds=".length()) {
                chapters.add(Long.parseLong(pair.substring("chapterIds=".length())));
            }
        }
        int serverPrice = BookService.price(bookId, chapters);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("serverPrice", serverPrice);
        if (BookService.buyDisabled(bookId)) {
            result.put("success", false);
            result.put("remainingCredits", me.credits);
            result.put("message", "因版权方要求，本书已下架，暂不提供后续阅读");
            return ok(result);
        }
        boolean owned = me.boughtBooks.contains(bookId) || chapters.stream().anyMatch(c -> me.owns(bookId, c));
        if (owned || price != serverPrice || me.credits < price) {
            result.put("success", false);
            result.put("remainingCredits", me.credits);
            result.put("message", owned ? "已购买，无需重复购买" : price != serverPrice ? "价格已变动" : "书币不足");
            return ok(result);
        }
        me.credits -= price;
        if (!chapters.isEmpty()) {
            me.boughtChapters.computeIfAbsent(bookId, k -> new ArrayList<>()).addAll(chapters);
        } else {
            me.boughtBooks.add(bookId);
        }
        return sold(me, bookId, price, result);
    }

    /** A purchase done: its bill naming the book, and the result with the balance left. */
    private static Backend.Response sold(Account me, long bookId, int price, Map<String, Object> result) {
        Map<String, Object> bill = bill("购买《" + BookService.name(bookId) + "》", price);
        bill.put("bookId", bookId);
        bill.put("amountVo", price + "书币");
        me.consumeBills.add(bill);
        result.put("success", true);
        result.put("remainingCredits", me.credits);
        return ok(result);
    }

    /** The coupons each user has used (user id -> coupon ids): a coupon is offered and sold once. */
    private static final Map<Long, List<Long>> USED_COUPONS = new ConcurrentHashMap<>();

    /**
     * OrderWelfare from data/user.json's orderWelfare: the user's purchase status (1 recharged, 2 new: nothing bought
     * nor recharged, 3 old: bought, never recharged), the special packages kept for that status, offered to a user with
     * no coins left (a recharge offer: 余额不足，请充值), each with the recharge plan its planId names, and the coupons
     * the user has not used.
     */
    private static Map<String, Object> orderWelfare(Account me, JsonObject data) {
        JsonObject welfare = data.getAsJsonObject("orderWelfare");
        int status = !me.rechargeBills.isEmpty() ? 1 : me.consumeBills.isEmpty() ? 2 : 3;
        com.google.gson.JsonArray packages = new com.google.gson.JsonArray();
        com.google.gson.JsonElement offers = welfare.getAsJsonObject("specialPackages").get(String.valueOf(status));
        for (com.google.gson.JsonElement e : offers == null || me.credits > 0 ? new com.google.gson.JsonArray() : offers.getAsJsonArray()) {
            JsonObject offer = e.getAsJsonObject().deepCopy();
            offer.add("rechargePackageVo", plan(data.getAsJsonObject("rechargePlans"), offer.remove("planId").getAsInt()));
            packages.add(offer);
        }
        com.google.gson.JsonArray coupons = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement c : welfare.getAsJsonArray("coupons")) {
            if (!USED_COUPONS.getOrDefault(me.id, new ArrayList<>()).contains(c.getAsJsonObject().get("id").getAsLong())) {
                coupons.add(c);
            }
        }
        JsonObject plan = new JsonObject();
        plan.add("specialPackages", packages);
        plan.add("coupons", coupons);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("userPurchaseStatus", status);
        order.put("purchaseUserPlanVo", plan);
        return order;
    }

    private static JsonObject plan(JsonObject plans, int planId) {
        for (String list : new String[]{"specialPackages", "basicPackages"}) {
            for (com.google.gson.JsonElement e : plans.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("planId").getAsInt() == planId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Buys with a chapter offer (exclusiveWelfareId: its value chapters for its money) or a coupon not used yet
     * (couponId: its chapters for its amount, used up): that many chapters the user does not own, from chapterId on,
     * at the price sent when it is the offer's. An unknown offer, another price, nothing left to buy or too few coins
     * buys nothing.
     */
    private static synchronized Backend.Response welfarePurchase(Backend.Request request, Account me, JsonObject data, boolean coupon) {
        if (me == null) {
            return fail(401, "unauthorized");
        }
        long bookId = Long.parseLong(request.param("bookId"));
        long chapterId = Long.parseLong(request.param("chapterId"));
        int price = Integer.parseInt(request.param("price"));
        long id = Long.parseLong(request.param(coupon ? "couponId" : "exclusiveWelfareId"));
        JsonObject welfare = data.getAsJsonObject("orderWelfare");
        List<com.google.gson.JsonElement> offers = new ArrayList<>();
        if (coupon) {
            welfare.getAsJsonArray("coupons").forEach(offers::add);
        } else {
            welfare.getAsJsonObject("specialPackages").entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(offers::add));
        }
        JsonObject offer = null;
        for (com.google.gson.JsonElement e : offers) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsLong() == id && (coupon ? !USED_COUPONS.getOrDefault(me.id, new ArrayList<>()).contains(id)
                    : "chapter".equals(o.get("type").getAsString()))) {
                offer = o;
            }
        }
        int cost = offer == null ? 0 : offer.get(coupon ? "amount" : "money").getAsInt();
        int count = offer == null ? 0 : offer.get(coupon ? "chapters" : "value").getAsInt();
        List<Long> chapters = new ArrayList<>();
        for (long c = chapterId; chapters.size() < count && BookService.price(bookId, java.util.Collections.singletonList(c)) > 0; c++) {
            if (!me.owns(bookId, c)) {
                chapters.add(c);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (offer == null || price != cost || chapters.isEmpty() || me.credits < cost) {
            result.put("success", false);
            result.put("remainingCredits", me.credits);
            result.put("message", offer == null ? "福利不存在或已使用" : price != cost ? "价格已变动" : chapters.isEmpty() ? "已购买，无需重复购买" : "书币不足");
            return ok(result);
        }
        me.credits -= cost;
        me.boughtChapters.computeIfAbsent(bookId, k -> new ArrayList<>()).addAll(chapters);
        if (coupon) {
            USED_COUPONS.computeIfAbsent(me.id, k -> new ArrayList<>()).add(id);
        }
        return sold(me, bookId, cost, result);
    }

    /**
     * The chapters a recharge package gives (the exit window's): its giftChapters paid chapters from chapterId, once,
     * after an order of that package was paid; takes no coins. An unknown package or price, an unpaid order or a
     * second redeem takes nothing.
     */
    private static synchronized Backend.Response redeem(Backend.Request request, Account me) {
        if (me == null) {
            return fail(401, "unauthorized");
        }
        long bookId = Long.parseLong(request.param("bookId"));
        long chapterId = Long.parseLong(request.param("chapterId"));
        String packageId = request.param("rechargePackageId");
        JsonObject pkg = ReaderService.chaptersPackage(Long.parseLong(packageId));
        Map<String, Object> paid = null;
        for (Map<String, Object> order : ORDERS.values()) {
            if (order.get("userId").equals(me.id) && packageId.equals(order.get("packageId")) && Boolean.TRUE.equals(order.get("paid"))) {
                paid = order;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("remainingCredits", me.credits);
        String refused = pkg == null || pkg.get("money").getAsInt() != Integer.parseInt(request.param("price")) ? "福利不存在"
                : redeemed(me.id, pkg.get("id").getAsLong()) ? "已兑换，无需重复兑换" : paid == null ? "请先完成充值" : null;
        if (refused != null) {
            result.put("success", false);
            result.put("message", refused);
            return ok(result);
        }
        List<Long> chapters = me.boughtChapters.computeIfAbsent(bookId, k -> new ArrayList<>());
        for (long id = chapterId; id < chapterId + pkg.get("giftChapters").getAsInt(); id++) {
            if (BookService.price(bookId, List.of(id)) > 0 && !me.owns(bookId, id)) {
                chapters.add(id);
            }
        }
        paid.put("redeemed", true);
        result.put("success", true);
        return ok(result);
    }

    private static Map<String, Object> feedback(Account me, String id) {
        if (me == null || id == null) {
            return null;
        }
        for (Map<String, Object> feedback : me.feedback) {
            if (String.valueOf(feedback.get("id")).equals(id)) {
                return feedback;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(Map<String, Object> feedback) {
        return (List<Map<String, Object>>) feedback.computeIfAbsent("messages", k -> new ArrayList<Map<String, Object>>());
    }

    private static Map<String, Object> message(Map<String, Object> feedback, long userId, int type, String content) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", (long) messages(feedback).size() + 1);
        msg.put("feedbackId", feedback.get("id"));
        msg.put("userId", userId);
        msg.put("content", content);
        msg.put("type", type);
        msg.put("createTime", System.currentTimeMillis());
        messages(feedback).add(msg);
        return msg;
    }

    /** The text of the first multipart part (the body after its headers). */
    private static String partText(Backend.Request request) {
        String body = request.text();
        int start = body.indexOf("\r\n\r\n");
        if (start < 0) {
            return body;
        }
        int end = body.indexOf("\r\n--", start + 4);
        return body.substring(start + 4, end < 0 ? body.length() : end);
    }

    /** The reading-award state (AdAwardBean): awards left today and the end of the free reading time. */
    private static Map<String, Object> freeTime(String uid) {
        int left = FREE_TIMES - FREE_RECEIVED.getOrDefault(uid, 0);
        Map<String, Object> award = new LinkedHashMap<>();
        award.put("canReceiveTimes", left);
        award.put("canReceive", left > 0);
        Long until = FREE_UNTIL.get(uid);
        award.put("deadline", until != null && until > System.currentTimeMillis() ? until : null);
        return award;
    }

    /** The books a user bought whole or in chapters, newest first, filled from the catalogue. */
    private static List<Map<String, Object>> purchasedBooks(Account me) {
        List<Long> ids = new ArrayList<>(me.boughtBooks);
        for (Long id : me.boughtChapters.keySet()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        java.util.Collections.reverse(ids);
        List<Map<String, Object>> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : JsonParser.parseString(Backend.data("books.json")).getAsJsonObject().getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            long id = book.get("id").getAsLong();
            if (ids.contains(id)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("bookId", id);
                item.put("name", book.get("name").getAsString());
                item.put("author", book.get("author").getAsString());
                item.put("coverUrl", BookService.cover(id));
                item.put("shortDesc", book.get("introduction").getAsString());
                item.put("purchasedChapterSize", me.boughtChapters.getOrDefault(id, new ArrayList<>()).size());
                list.add(item);
            }
        }
        list.sort((a, b) -> Integer.compare(ids.indexOf((Long) a.get("bookId")), ids.indexOf((Long) b.get("bookId"))));
        return list;
    }

    private static Map<String, Object> bill(String title, int amount) {
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("title", title);
        bill.put("amount", amount);
        bill.put("time", System.currentTimeMillis());
        return bill;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Backend.Request request) {
        int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
        int size = request.param("size") == null ? all.size() : Integer.parseInt(request.param("size"));
        return all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()));
    }

    static Backend.Response ok(Object value) {
        return ConfigService.ok(value == null ? com.google.gson.JsonNull.INSTANCE : value);
    }

    static Backend.Response fail(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return Backend.Response.json(result.toString());
    }
}
