package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the reader's pop-up window endpoints (view.recommenddialog.RecommendDialogApi,
 * main.exit.ExitApiServices, common.widget.floatwindow.FloatWindowService): each answers the
 * window data/reader_base.json holds for it, or no window. The main screen's exit window, its
 * settings and today's score come from data/reader_main_exit.json for a user with an account; the
 * float widget is one of the kinds of data/reader_base.json, with its books from the catalogue.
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
                return ConfigService.ok(orNull(data.getAsJsonObject("windows").get(request.path)));
            case "/system/general/window/key/get":
                return ConfigService.ok(orNull(data.getAsJsonObject("windows").get(request.param("key"))));
            case "/system/recommend/window/list":
                return ConfigService.ok(orNull(led(data.getAsJsonObject("windowGroups"), request.param("groupKey"))));
            case "/system/clientout/window/get":
                return ConfigService.ok(UserService.registered(request) ? mainExit().get("clientOut") : noWindow());
            case "/system/general/window/get":
                return ConfigService.ok(exitWindow(request));
            case "/user/campaign/getTakeInfo":
                return ConfigService.ok(takeInfo(request));
            case "/user/floating-window/get":
                return ConfigService.ok(floatWidget(data.getAsJsonObject("floatWidget").getAsJsonObject(floatWidgetKind)));
            default:
                return null;
        }
    }

    /** The float widget's kind served (jump, dialog or books of data/reader_base.json): a test's own call switches it. */
    private static volatile String floatWidgetKind = "jump";

    public static void floatWidgetKind(String kind) {
        floatWidgetKind = kind;
    }

    private static JsonObject mainExit() {
        return JsonParser.parseString(Backend.data("reader_main_exit.json")).getAsJsonObject();
    }

    /**
     * The main screen's exit window for a user with an account (a guest is offered none): the new-user gift's coins
     * until the user takes the gift, then the free books (its button takes the free VIP, /user/vip/add) until the
     * user holds the free VIP, then none (the app's exit dialog falls back to today's score).
     */
    private static JsonObject exitWindow(Backend.Request request) {
        if (!UserService.registered(request)) {
            return noWindow();
        }
        String uid = String.valueOf(UserService.userId(request));
        JsonObject content;
        if (ReaderService.newUserGiftTaken(uid)) {
            if (UserService.vip(uid)) {
                return noWindow();
            }
            content = mainExit().getAsJsonObject("newUserFree");
        } else {
            content = mainExit().getAsJsonObject("newUser");
            content.addProperty("canReceiveCreditsGift", JsonParser.parseString(Backend.data("reader_exit.json"))
                    .getAsJsonObject().getAsJsonObject("newUserGift").get("creditsGift").getAsString());
        }
        JsonObject window = noWindow();
        window.addProperty("hasWindow", true);
        window.add("windowContent", content);
        return window;
    }

    private static JsonObject noWindow() {
        JsonObject window = new JsonObject();
        window.addProperty("hasWindow", false);
        return window;
    }

    /**
     * Today's score a user with an account may take (none for a guest): the stand-in signs no day in (UserService's
     * daily sign-in), so day 1's coins of the sign-in plan.
     */
    private static JsonObject takeInfo(Backend.Request request) {
        JsonObject info = new JsonObject();
        info.addProperty("todayCanReceivedScore", !UserService.registered(request) ? "0" : JsonParser.parseString(Backend.data("user.json")).getAsJsonObject()
                .getAsJsonArray("signinPlan").get(0).getAsJsonObject().get("credits").getAsString());
        return info;
    }

    /** A widget with its catalogue books (bookIds) as the app reads them: id, name, cover. */
    private static JsonObject floatWidget(JsonObject kind) {
        JsonObject widget = kind.deepCopy();
        JsonObject holder = widget.has("windowContent") ? widget.getAsJsonObject("windowContent") : widget;
        if (holder.has("bookIds")) {
            com.google.gson.JsonArray books = new com.google.gson.JsonArray();
            for (JsonElement id : holder.remove("bookIds").getAsJsonArray()) {
                JsonObject book = new JsonObject();
                book.addProperty("bookId", id.getAsLong());
                book.addProperty("name", BookService.name(id.getAsLong()));
                book.addProperty("coverUrl", BookService.cover(id.getAsLong()));
                books.add(book);
            }
            holder.add("books", books);
        }
        return widget;
    }

    /** The recommend window a test's own call puts first (null: the data's order, whose daily caps reach one kind after another day by day). */
    private static volatile String lead;

    /** Puts the window of this uniqueKey first in each group's list, for a test; null goes back to the data's order. */
    public static void lead(String uniqueKey) {
        lead = uniqueKey;
    }

    private static JsonObject led(JsonObject groups, String key) {
        JsonObject group = groups.getAsJsonObject(key);
        if (group == null || lead == null) {
            return group;
        }
        com.google.gson.JsonArray windows = new com.google.gson.JsonArray();
        for (String k : groups.keySet()) {
            for (JsonElement w : groups.getAsJsonObject(k).getAsJsonArray("windows")) {
                if (lead.equals(w.getAsJsonObject().get("uniqueKey").getAsString())) {
                    windows.add(w);
                }
            }
        }
        for (JsonElement w : group.getAsJsonArray("windows")) {
            if (!windows.contains(w)) {
                windows.add(w);
            }
        }
        group.add("windows", windows);
        return group;
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }
}
