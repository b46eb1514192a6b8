/*
 * Answers the shelf list, add-or-update and delete paths from a per-uid map held only in this
 * process's memory, so shelves vanish on restart, and requests without a uid header all share one
 * shelf keyed "null"; list entries get name, author, cover and chapter count by a linear search of
 * the catalogue.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the cloud shelf of catalogue books (user.shelf.BookShelfService on api.reader.example):
 * per user (the uid header the app sends) the books added with their reading position and folder, kept in
 * memory; the list fills name, author, cover and chapter count from the catalogue (books.json).
 */
public final class BookShelfService implements Backend.Handler {

    private static final Map<String, Map<Long, JsonObject>> SHELVES = new ConcurrentHashMap<>();

    private final JsonArray books = JsonParser.parseString(Backend.data("books.json")).getAsJsonObject().getAsJsonArray("books");

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example") || !request.path.startsWith("/user/bookshelf/")) {
            return null;
        }
        Map<Long, JsonObject> shelf = SHELVES.computeIfAbsent(String.valueOf(request.header("uid")), k -> new LinkedHashMap<>());
        switch (request.path) {
            case "/user/bookshelf/list": {
                JsonArray list = new JsonArray();
                for (JsonObject record : new ArrayList<>(shelf.values())) {
                    JsonObject bean = record.deepCopy();
                    JsonObject book = book(record.get("bookId").getAsLong());
                    if (book != null) {
                        bean.add("name", book.get("name"));
                        bean.add("author", book.get("author"));
                        bean.addProperty("coverUrl", BookService.cover(book.get("id").getAsLong()));
                        bean.addProperty("lastChapterInBookIdx", book.getAsJsonArray("chapters").size());
                    }
                    list.add(bean);
                }
                return UserService.ok(list);
            }
            case "/user/bookshelf/add-or-update": {
                JsonElement body = JsonParser.parseString(request.text());
                if (!body.isJsonArray()) {
                    return UserService.fail(400, "a list of books is expected");
                }
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject record = e.getAsJsonObject();
                    if (!record.has("bookId")) {
                        return UserService.fail(400, "bookId missing");
                    }
                    shelf.put(record.get("bookId").getAsLong(), record);
                }
                return UserService.ok(true);
            }
            case "/user/bookshelf/del": {
                boolean removed = false;
                for (String pair : request.text().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals("bookIds")) {
                        String id = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                        removed |= shelf.remove(Long.parseLong(id)) != null;
                    }
                }
                return UserService.ok(removed);
            }
            default:
                return null;
        }
    }

    private JsonObject book(long id) {
        for (JsonElement e : books) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
