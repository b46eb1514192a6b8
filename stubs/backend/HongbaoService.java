package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the red-packet server (DataApi, /f4/api/v1/... on the fixed address): users by
 * token, the scratch cards of data/hongbao/hongbao.json (cash in cents there, served in yuan as the
 * client shows it; a card wins its prize, if it has one), cash (in cents) and coins earned by
 * opening them, cash-out, goods traded for coins, vouchers, and the records of each.
 */
public final class HongbaoService implements Backend.Handler {
    private static final String PREFIX = "/f4/api/v1/";
    private static final String TRADE_PAGE = "/f4/h5/goods/trade";

    /** One user's account. */
    static final class User {
        String displayName = "";
        String zfbAccount = "";
        long cash;
        long coin;
        long todayCash;
        long todayCoin;
        long cashSum;
        long coinSum;
        final Set<String> opened = new HashSet<>();
        final Set<String> doubled = new HashSet<>();
        final Set<String> retried = new HashSet<>();
        final Set<String> vouchers = new HashSet<>();
        final List<JsonObject> cashRecords = new ArrayList<>();
        final List<JsonObject> coinRecords = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<Long, Integer> stock = new HashMap<>();

    @Override
    public synchronized Backend.Response handle(Backend.Request request) {
        if (!"203.0.113.10".equals(request.host) || !request.path.startsWith(PREFIX) && !request.path.equals(TRADE_PAGE)) {
            return null;
        }
        JsonObject data = JsonParser.parseString(Backend.data("hongbao/hongbao.json")).getAsJsonObject();
        if (request.path.equals(TRADE_PAGE)) {
            return tradePage(request, data);
        }
        String api = request.path.substring(PREFIX.length());
        JsonObject req = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.text()).getAsJsonObject();
        if ("user/register".equals(api)) {
            String token = UUID.randomUUID().toString();
            users.put(token, new User());
            return ok(token);
        }
        User user = users.get(str(req, "token"));
        if (user == null) {
            return error(401, "invalid token");
        }
        switch (api) {
            case "user/queryInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("displayName", user.displayName);
                info.addProperty("zfbAccount", user.zfbAccount);
                info.addProperty("tel", "");
                return ok(info);
            }
            case "user/updInfo":
                user.displayName = str(req, "displayName");
                user.zfbAccount = str(req, "zfbAccount");
                return ok("ok");
            case "user/queryProfit": {
                JsonObject reward = new JsonObject();
                reward.addProperty("cash", yuan(user.cash));
                reward.addProperty("coin", String.valueOf(user.coin));
                reward.addProperty("todayCash", yuan(user.todayCash));
                reward.addProperty("todayCoin", String.valueOf(user.todayCoin));
                reward.addProperty("cashSum", yuan(user.cashSum));
                reward.addProperty("coinSum", String.valueOf(user.coinSum));
                return ok(reward);
            }
            case "user/queryProfitList": {
                // the records of the event asked for, all for an empty one
                String event = str(req, "event");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : req.get("type").getAsInt() == 0 ? user.cashRecords : user.coinRecords) {
                    if (event.isEmpty() || event.equals(str(r, "event"))) {
                        list.add(r);
                    }
                }
                return okList(list);
            }
            case "hb/refresh":
                return refresh(user, data);
            case "hb/openHb": {
                JsonObject card = card(data, str(req, "hbId"));
                if (card == null) {
                    return error(404, "no such card");
                }
                // "1": won (the card's prize, which ackResult credits), "0": a card without one, lost at its
                // first scratch, which the app offers to scratch once more
                return user.opened.contains(str(req, "hbId")) && (prize(card) > 0 || user.retried.contains(str(req, "hbId")))
                        ? error(1, "已刮开") : ok(prize(card) > 0 ? "1" : "0");
            }
            case "hb/ackResult": {
                String hbId = str(req, "hbId");
                JsonObject card = card(data, hbId);
                if (card == null || !user.opened.add(hbId) && (prize(card) > 0 || !user.retried.add(hbId))) {
                    return error(1, card == null ? "no such card" : "已领取");
                }
                long prize = prize(card);
                if (prize == 0) {
                    return ok("0"); // no prize: the lucky coins that a lost card shows, none here
                }
                if ("0".equals(str(card, "hbCategory"))) {
                    addCash(user, prize, "event_hb_draw", "刮卡");
                } else {
                    addCoin(user, prize, "event_hb_draw", "刮卡");
                }
                return ok("ok");
            }
            case "hb/doubleCoin": {
                String hbId = str(req, "hbId");
                JsonObject card = card(data, hbId);
                if (card == null || !user.opened.contains(hbId) || !"1".equals(str(card, "hbCategory"))
                        || !user.doubled.add(hbId)) {
                    return error(1, "不能翻倍");
                }
                addCoin(user, Long.parseLong(str(card, "hbCoinAmount")), "event_hb_draw", "翻倍");
                return ok("ok");
            }
            case "hb/cashOut": {
                long amount = req.get("amount").getAsLong();
                if (user.zfbAccount.isEmpty()) {
                    return error(2, "请完善支付宝账号信息");
                }
                if (amount <= 0 || amount > user.cash) {
                    return error(3, "现金不足");
                }
                user.cash -= amount;
                user.cashRecords.add(0, record("profitCash", "-" + yuan(amount), "event_cash_out", "提现", yuan(user.cash)));
                return ok("ok");
            }
            case "hb/queryWinRecord": {
                List<JsonObject> list = new ArrayList<>();
                int i = 0;
                for (JsonElement e : data.getAsJsonArray("notify")) {
                    JsonObject n = new JsonObject();
                    n.addProperty("id", String.valueOf(++i));
                    n.addProperty("msg", e.getAsString());
                    list.add(n);
                }
                return okList(list);
            }
            case "goods/query": {
                int page = req.has("pageNum") ? Math.max(req.get("pageNum").getAsInt(), 1) : 1;
                List<JsonObject> list = new ArrayList<>();
                JsonArray goods = data.getAsJsonArray("goods");
                for (int i = (page - 1) * 10; i < Math.min(goods.size(), page * 10); i++) {
                    JsonObject g = goods.get(i).getAsJsonObject().deepCopy();
                    g.addProperty("goodsStock", stock(g));
                    g.addProperty("tradeUrl", "http://203.0.113.10" + TRADE_PAGE + "?from=app");
                    list.add(g);
                }
                return okList(list);
            }
            case "goods/trade":
                return trade(user, goods(data, str(req, "goodsId")));
            case "voucher/exchangeVoucher": {
                String code = str(req, "code");
                JsonObject vouchers = data.getAsJsonObject("vouchers");
                if (!vouchers.has(code) || !user.vouchers.add(code)) {
                    return error(6, "兑换码无效");
                }
                addCash(user, vouchers.get(code).getAsLong(), "event_voucher", "兑换码");
                return ok(yuan(vouchers.get(code).getAsLong()));
            }
            case "user/getShareUrl":
                return ok("https://hb.example/share?u=" + Integer.toHexString(user.hashCode()));
            case "user/rpEvent":
                return ok("ok");
            case "ad/queryConf":
                return okList(Backend.GSON.fromJson(data.getAsJsonArray("ads"), List.class));
            default:
                return error(404, "no api " + api);
        }
    }

    private Backend.Response refresh(User user, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 0);
        body.addProperty("msg", "ok");
        JsonArray groups = new JsonArray();
        int idx = 0;
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray cards = new JsonArray();
            for (JsonElement c : g.getAsJsonArray("cards")) {
                if (!user.opened.contains(str(c.getAsJsonObject(), "hbId"))) {
                    JsonObject card = c.getAsJsonObject().deepCopy();
                    card.addProperty("id", cards.size() + 1);
                    card.addProperty("imgUrl", "");
                    card.addProperty("hbCashAmount", yuan(Long.parseLong(str(card, "hbCashAmount"))));
                    cards.add(card);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("topTitle", str(g, "topTitle"));
            group.addProperty("hbCount", cards.size());
            group.add("hbList", cards);
            group.addProperty("idx", idx++);
            group.addProperty("showTitle", g.get("showTitle").getAsBoolean());
            // the time until the group opens today (at opensAtHour), 0 once it is open
            java.util.Calendar opens = java.util.Calendar.getInstance();
            opens.set(java.util.Calendar.HOUR_OF_DAY, g.get("opensAtHour").getAsInt());
            opens.set(java.util.Calendar.MINUTE, 0);
            opens.set(java.util.Calendar.SECOND, 0);
            opens.set(java.util.Calendar.MILLISECOND, 0);
            group.addProperty("remainTime", Math.max(0, opens.getTimeInMillis() - System.currentTimeMillis()));
            groups.add(group);
        }
        body.add("data", groups);
        body.addProperty("ruleText", str(data, "ruleText"));
        body.addProperty("cashCount", yuan(user.cash));
        body.addProperty("coinCount", String.valueOf(user.coin));
        body.add("notifyList", data.getAsJsonArray("notify"));
        return Backend.Response.json(body.toString());
    }

    private static JsonObject goods(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("goods")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Backend.Response trade(User user, JsonObject goods) {
        if (goods == null) {
            return error(404, "no such goods");
        }
        long price = Long.parseLong(str(goods, "goodsPrice"));
        if (stock(goods) <= 0) {
            return error(4, "已兑完");
        }
        if (user.coin < price) {
            return error(5, "金币不足");
        }
        stock.put(goods.get("id").getAsLong(), stock(goods) - 1);
        user.coin -= price;
        user.coinRecords.add(0, record("profitCoin", "-" + price, "event_goods_trade", "兑换 " + str(goods, "goodsNm"), String.valueOf(user.coin)));
        return ok("ok");
    }

    /**
     * A goods item's trade page (GoodsDetailWebView loads it with the goodsId) for the user of the x-token cookie:
     * the goods, and a form that posts the trade back here.
     */
    private Backend.Response tradePage(Backend.Request request, JsonObject data) {
        User user = users.get(String.valueOf(request.header("cookie")).replaceAll(".*x-token=([^;]*).*", "$1"));
        JsonObject goods = goods(data, request.param("goodsId"));
        if (user == null || goods == null) {
            return Backend.Response.status(404);
        }
        String result = "";
        if ("POST".equals(request.method)) {
            JsonObject answer = JsonParser.parseString(new String(trade(user, goods).body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            result = "<p>" + (answer.get("ret").getAsInt() == 0 ? "兑换成功" : str(answer, "msg")) + "</p>";
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(goods, "goodsNm") + "</title></head><body>"
                + "<h2>" + str(goods, "goodsNm") + "</h2><p>" + str(goods, "goodsIntroduce") + "</p><p>" + str(goods, "goodsDetail")
                + "</p><p>" + str(goods, "goodsPrice") + " 金币，剩余 " + stock(goods) + "</p>" + result
                + "<form method=\"post\"><input type=\"hidden\" name=\"goodsId\" value=\"" + str(goods, "id")
                + "\"><button type=\"submit\">兑换</button></form></body></html>";
        return Backend.Response.of("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private int stock(JsonObject goods) {
        return stock.getOrDefault(goods.get("id").getAsLong(), goods.get("goodsStock").getAsInt());
    }

    private static JsonObject card(JsonObject data, String hbId) {
        for (JsonElement g : data.getAsJsonArray("groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("cards")) {
                if (str(c.getAsJsonObject(), "hbId").equals(hbId)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A card's prize: cents for a cash card (hbCategory "0"), else coins; 0 for a card without one. */
    private static long prize(JsonObject card) {
        return Long.parseLong(str(card, "0".equals(str(card, "hbCategory")) ? "hbCashAmount" : "hbCoinAmount"));
    }

    private static void addCash(User user, long cents, String event, String title) {
        user.cash += cents;
        user.todayCash += cents;
        user.cashSum += cents;
        user.cashRecords.add(0, record("profitCash", "+" + yuan(cents), event, title, yuan(user.cash)));
    }

    private static void addCoin(User user, long coins, String event, String title) {
        user.coin += coins;
        user.todayCoin += coins;
        user.coinSum += coins;
        user.coinRecords.add(0, record("profitCoin", "+" + coins, event, title, String.valueOf(user.coin)));
    }

    private static JsonObject record(String amountKey, String amount, String event, String title, String total) {
        JsonObject r = new JsonObject();
        r.addProperty(amountKey, amount);
        r.addProperty("event", event);
        r.addProperty("profitEvent", title);
        r.addProperty("eventContent", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        r.addProperty("curTotalReward", total);
        return r;
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Backend.Response ok(Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 0);
        body.addProperty("msg", "ok");
        body.add("data", Backend.GSON.toJsonTree(data));
        return Backend.Response.json(body.toString());
    }

    private static Backend.Response okList(Object list) {
        return ok(list);
    }

    private static Backend.Response error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", code);
        body.addProperty("msg", msg);
        return Backend.Response.json(body.toString());
    }
}
