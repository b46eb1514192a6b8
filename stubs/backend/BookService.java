package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stands in for the book server (com.lanrera.zxbook.book.BookApiService and bookstore.BookStoreApi):
 * pages, lists, ranks, filters, search, book detail, catalog and chapter content of the small
 * catalogue in data/books.json, all computed from it. The first freeChapters chapters of a paid book
 * are free; the rest answer a preview only, but to their buyer (UserService's purchases), whose
 * address carries the uid.
 */
public final class BookService implements Backend.Handler {
    static final String HOST = "https://api.reader.example";
    static final String LINK = "lanrera://com.alvonix.weather";

    private final JsonObject data = JsonParser.parseString(Backend.data("books.json")).getAsJsonObject();
    /** The catalogue that purchases are priced from (price), read once. */
    private static final BookService CATALOGUE = new BookService();

    @Override
    public Backend.Response handle(Backend.Request r) {
        if (r.host.equals("img.reader.example") && r.path.startsWith("/cover/")) {
            return coverImage(r.path);
        }
        if (!r.host.equals("api.reader.example")) {
            return null;
        }
        switch (r.path) {
            case "/system/page/get":
                return ok(pages(num(r, "pageId", 0), num(r, "seq", 0)));
            case "/system/page/list": {
                JsonArray pages = pages(num(r, "pageId", 0), num(r, "page", 0));
                return num(r, "pageId", 0) != 0 && pages.size() != 1 ? fail(4404, "no such page") : ok(pages);
            }
            case "/system/page/free":
                return ok(freePages(num(r, "page", 0)));
            case "/system/library/list":
                return ok(library(num(r, "pageId", 0), r.param("channel")));
            case "/system/booklist/get":
                return ok(pageOf(moduleBooks(num(r, "id", 0)), num(r, "page", 0), 10));
            case "/system/discount/list":
                return ok(pageOf(books(b -> !str(b, "discountType").isEmpty()), num(r, "page", 0), 10));
            case "/system/taskfree/list":
                return ok(pageOf(books(b -> !"free".equals(str(b, "payType"))), num(r, "page", 0), 10));
            case "/system/book/guess-you-like":
                return ok(pageOf(related(num(r, "bookId", 0), true), num(r, "page", 0), num(r, "size", 4)));
            case "/system/book/same-author":
                return ok(pageOf(related(num(r, "bookId", 0), "true".equals(r.param("allCategory"))), num(r, "page", 0), num(r, "size", 4)));
            case "/system/recharge/recommend":
                return ok(pageOf(ranked("reading"), 0, 4));
            case "/system/bookshelf/recommend":
                return ok(shelfRecommend());
            case "/system/book/detail": {
                JsonObject book = book(num(r, "bookId", 0));
                return book == null ? fail(4500, "book is off the shelves") : ok(detail(book));
            }
            case "/system/book/catalog": {
                JsonObject book = book(num(r, "bookId", 0));
                return book == null ? fail(4500, "book is off the shelves") : ok(catalog(book, num(r, "chapterId", 0)));
            }
            case "/system/book/content-url": {
                JsonObject book = book(num(r, "bookId", 0));
                return book == null ? fail(4500, "book is off the shelves") : ok(contentUrls(book, r.param("chapterIds"), r.param("uid")));
            }
            case "/system/book/content":
                return content(r);
            case "/system/search/hotword":
                return ok(hotwords(num(r, "size", 20), num(r, "seq", 0)));
            case "/system/search/suggest":
                return ok(suggest(r.param("keyword"), num(r, "size", 20)));
            case "/system/search/search":
                return ok(search(r));
            case "/system/search/condition-query":
                return ok(conditionQuery(r));
            case "/system/second-level-category/list":
                return ok(subCategories(num(r, "id", 0)));
            case "/system/category/listall":
            case "/system/library/get":
                return ok(categoryList(r.param("channel")));
            case "/system/ranklist/listall":
                return ok(rankList(r.param("type")));
            default:
                return null;
        }
    }

    // ---- catalogue

    private List<JsonObject> books(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("books")) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject book(long id) {
        List<JsonObject> found = books(b -> b.get("id").getAsLong() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject category(long id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Books of category id or of its sub-categories. */
    private boolean inCategory(JsonObject book, long id) {
        JsonObject category = category(book.get("category").getAsLong());
        return category != null && (category.get("id").getAsLong() == id || category.get("pid").getAsLong() == id);
    }

    private String channel(JsonObject book) {
        JsonObject category = category(book.get("category").getAsLong());
        return category == null ? "" : str(category, "channel");
    }

    private List<JsonObject> ranked(String type) {
        List<JsonObject> all = books(b -> true);
        Comparator<JsonObject> order = "word".equals(type)
                ? Comparator.comparingLong(b -> b.get("wordCount").getAsLong())
                : Comparator.comparingLong(b -> b.get("readingCount").getAsLong());
        all.sort(order.reversed());
        return all;
    }

    private List<JsonObject> related(long bookId, boolean sameCategory) {
        JsonObject self = book(bookId);
        if (self == null) {
            return new ArrayList<>();
        }
        return books(b -> b.get("id").getAsLong() != bookId && (sameCategory
                ? b.get("category").getAsLong() == self.get("category").getAsLong() || channel(b).equals(channel(self))
                : str(b, "author").equals(str(self, "author"))));
    }

    // ---- answers

    /** A book as a list cell (HomePageBean.ModuleBean.ItemsBean). */
    private JsonObject item(JsonObject book) {
        JsonObject item = new JsonObject();
        long id = book.get("id").getAsLong();
        JsonObject category = category(book.get("category").getAsLong());
        item.addProperty("bookId", id);
        item.addProperty("id", id);
        item.addProperty("name", str(book, "name"));
        item.addProperty("author", str(book, "author"));
        item.addProperty("imgUrl", cover(id));
        item.addProperty("coverUrl", cover(id));
        item.addProperty("shortDesc", str(book, "introduction"));
        item.addProperty("desc", str(book, "introduction"));
        item.addProperty("category", category == null ? "" : str(category, "name"));
        item.addProperty("wordCount", book.get("wordCount").getAsInt());
        item.addProperty("readingCount", book.get("readingCount").getAsLong() + "人在读");
        item.addProperty("endStatus", str(book, "endStatus"));
        item.addProperty("mark", "finished".equals(str(book, "endStatus")) ? "完结" : "");
        item.addProperty("channel", channel(book));
        item.addProperty("linkUrl", LINK + "/bookdetail?bookId=" + id);
        return item;
    }

    private JsonArray items(List<JsonObject> books) {
        JsonArray out = new JsonArray();
        for (JsonObject book : books) {
            out.add(item(book));
        }
        return out;
    }

    /** One page of the books; past the last page the pages start over (a refresh asks for the next one). */
    private JsonArray pageOf(List<JsonObject> books, long page, long size) {
        List<JsonObject> out = new ArrayList<>();
        if (!books.isEmpty() && size > 0) {
            page = page % ((books.size() + size - 1) / size);
        }
        for (long i = page * size; i < Math.min(books.size(), (page + 1) * size); i++) {
            out.add(books.get((int) i));
        }
        return items(out);
    }

    private List<JsonObject> moduleBooks(long moduleId) {
        for (JsonElement p : data.getAsJsonArray("pages")) {
            for (JsonElement m : p.getAsJsonObject().getAsJsonArray("modules")) {
                if (m.getAsJsonObject().get("id").getAsLong() == moduleId) {
                    return moduleBookList(m.getAsJsonObject());
                }
            }
        }
        return new ArrayList<>();
    }

    /** A module's books: its list, a rank, or all books of its pay type. */
    private List<JsonObject> moduleBookList(JsonObject module) {
        if (module.has("books")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement id : module.getAsJsonArray("books")) {
                JsonObject book = book(id.getAsLong());
                if (book != null) {
                    out.add(book);
                }
            }
            return out;
        }
        if (module.has("rank")) {
            return ranked(str(module, "rank"));
        }
        String payType = str(module, "payType");
        return books(b -> payType.isEmpty() || payType.equals(str(b, "payType")));
    }

    /** A page (HomePageBean) with its modules filled with books, each module's list turned by seq (a refresh's count). */
    private JsonObject page(JsonObject page, long seq) {
        JsonObject out = new JsonObject();
        out.addProperty("id", page.get("id").getAsLong());
        out.addProperty("title", str(page, "title"));
        out.addProperty("type", str(page, "channel"));
        out.addProperty("linkUrl", LINK + "/list_page?pageId=" + page.get("id").getAsLong());
        JsonArray modules = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject module = new JsonObject();
            module.addProperty("id", m.get("id").getAsLong());
            module.addProperty("type", str(m, "type"));
            module.addProperty("showType", str(m, "showType"));
            module.addProperty("title", str(m, "title"));
            module.addProperty("showMore", m.has("showMore") && m.get("showMore").getAsBoolean());
            module.addProperty("linkUrl", LINK + "/booklist?id=" + m.get("id").getAsLong() + "&title=" + str(m, "title"));
            module.addProperty("targetType", "book_detail");
            List<JsonObject> books = moduleBookList(m);
            if (!books.isEmpty()) {
                Collections.rotate(books, (int) -(seq % books.size()));
            }
            module.addProperty("showNum", books.size());
            module.add("items", "rank_list".equals(str(m, "showType")) ? rankTabs() : items(books));
            modules.add(module);
        }
        out.add("modules", modules);
        return out;
    }

    private static final String[][] RANKS = {{"reading", "人气榜"}, {"word", "字数榜"}};

    /** A rank module's items: one tab per rank, each with its books in order. */
    private JsonArray rankTabs() {
        JsonArray tabs = new JsonArray();
        for (String[] rank : RANKS) {
            JsonObject tab = new JsonObject();
            tab.addProperty("title", rank[1]);
            tab.addProperty("linkUrl", LINK + "/ranklist?type=" + rank[0]);
            tab.add("books", items(ranked(rank[0])));
            tabs.add(tab);
        }
        return tabs;
    }

    /**
     * The store's pages: categories (id 10) and the ranks (11, 12). The page asked for (categories when none) comes
     * with the channels and its modules: the channel's top categories with their sub-categories and books, or the
     * rank's books of the channel.
     */
    private JsonArray library(long pageId, String channel) {
        String picked = channel == null || channel.isEmpty() ? "male" : channel;
        long shown = pageId >= 10 && pageId <= 10 + RANKS.length ? pageId : 10;
        JsonArray out = new JsonArray();
        for (long id = 10; id <= 10 + RANKS.length; id++) {
            JsonObject page = new JsonObject();
            page.addProperty("id", id);
            page.addProperty("title", id == 10 ? "分类" : RANKS[(int) id - 11][1]);
            if (id == shown) {
                JsonArray channels = new JsonArray();
                for (String[] c : new String[][]{{"male", "男生"}, {"female", "女生"}}) {
                    JsonObject ch = new JsonObject();
                    ch.addProperty("name", c[1]);
                    ch.addProperty("channelEnum", c[0]);
                    ch.addProperty("picked", c[0].equals(picked));
                    ch.addProperty("linkUrl", LINK + "/bookstore?channel=" + c[0]);
                    channels.add(ch);
                }
                page.add("channels", channels);
                JsonObject module = new JsonObject();
                module.addProperty("id", id);
                module.addProperty("title", str(page, "title"));
                module.addProperty("targetType", "book_detail");
                JsonArray items = new JsonArray();
                if (id == 10) {
                    module.addProperty("type", "category");
                    for (JsonElement e : data.getAsJsonArray("categories")) {
                        JsonObject c = e.getAsJsonObject();
                        if (c.get("pid").getAsLong() != 0 || !picked.equals(str(c, "channel"))) {
                            continue;
                        }
                        JsonObject item = categoryItem(c);
                        JsonArray sub = new JsonArray();
                        for (JsonElement se : subCategories(c.get("id").getAsLong())) {
                            JsonObject subItem = new JsonObject();
                            subItem.addProperty("name", str(se.getAsJsonObject(), "name"));
                            subItem.addProperty("linkUrl", str(se.getAsJsonObject(), "linkUrl"));
                            subItem.addProperty("color", "#FF8A65");
                            sub.add(subItem);
                        }
                        item.add("sub", sub);
                        long categoryId = c.get("id").getAsLong();
                        List<JsonObject> books = books(b -> inCategory(b, categoryId));
                        item.add("books", items(books.subList(0, Math.min(3, books.size()))));
                        items.add(item);
                    }
                } else {
                    module.addProperty("type", "booklist_row");
                    List<JsonObject> books = ranked(RANKS[(int) id - 11][0]);
                    books.removeIf(b -> !picked.equals(channel(b)));
                    items = items(books);
                }
                module.add("items", items);
                JsonArray modules = new JsonArray();
                modules.add(module);
                page.add("modules", modules);
            }
            out.add(page);
        }
        return out;
    }

    /** The page pageId; any other id: the home pages (all but the free page). */
    private JsonArray pages(long pageId, long seq) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pages")) {
            if (e.getAsJsonObject().get("id").getAsLong() == pageId) {
                out.add(page(e.getAsJsonObject(), seq));
                return out;
            }
        }
        for (JsonElement e : data.getAsJsonArray("pages")) {
            if (!e.getAsJsonObject().has("free")) {
                out.add(page(e.getAsJsonObject(), seq));
            }
        }
        return out;
    }

    private JsonArray freePages(long seq) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pages")) {
            if (e.getAsJsonObject().has("free")) {
                out.add(page(e.getAsJsonObject(), seq));
            }
        }
        return out;
    }

    private JsonObject shelfRecommend() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shelfRecommend")) {
            JsonObject source = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            long bookId = source.get("bookId").getAsLong();
            d.addProperty("id", source.get("id").getAsLong());
            d.addProperty("type", str(source, "type"));
            d.addProperty("bookId", bookId);
            d.addProperty("title", str(source, "title"));
            d.addProperty("imgUrl", cover(bookId));
            d.addProperty("linkUrl", LINK + "/bookdetail?bookId=" + bookId);
            list.add(d);
        }
        JsonObject out = new JsonObject();
        out.add("data", list);
        return out;
    }

    /** BookDetailChargeBean. */
    private JsonObject detail(JsonObject book) {
        long id = book.get("id").getAsLong();
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject category = category(book.get("category").getAsLong());
        int price = book.get("chapterPrice").getAsInt();
        int paid = Math.max(0, chapters.size() - book.get("freeChapters").getAsInt());
        int total = "by_book".equals(str(book, "payType")) ? price * chapters.size() : price * paid;
        int rate = book.get("discountRate").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("name", str(book, "name"));
        out.addProperty("author", str(book, "author"));
        out.addProperty("coverUrl", cover(id));
        out.addProperty("introduction", str(book, "introduction"));
        out.addProperty("category", category == null ? "" : str(category, "name"));
        out.addProperty("readingCount", book.get("readingCount").getAsLong() + "人在读");
        out.addProperty("wordCount", book.get("wordCount").getAsInt());
        out.addProperty("endStatus", str(book, "endStatus"));
        out.addProperty("shelfStatus", "up");
        out.addProperty("mediaType", book.has("mediaType") ? str(book, "mediaType") : "TEXT");
        out.addProperty("cpId", book.has("cpId") ? str(book, "cpId") : "ZX");
        out.addProperty("bookType", book.has("bookType") ? book.get("bookType").getAsInt() : 0);
        out.addProperty("cpBookId", String.valueOf(id));
        out.addProperty("payType", str(book, "payType"));
        out.addProperty("discountType", str(book, "discountType"));
        out.addProperty("discountRate", rate);
        // the price a whole-book purchase takes (the app charges it as given): the discounted one
        out.addProperty("totalPrice", total * rate / 100);
        out.addProperty("originPriceString", "free".equals(str(book, "payType")) ? "" : total + "书币");
        out.addProperty("discountPriceString", total * rate / 100 + "书币");
        out.addProperty("lastChapterInBookIdx", chapters.size());
        out.addProperty("latestChapterTitle", str(chapters.get(chapters.size() - 1).getAsJsonObject(), "name"));
        out.addProperty("lastUpdateTime", System.currentTimeMillis() - 3600_000L);
        out.addProperty("moreInfo", "本书由示例书城提供");
        out.addProperty("buyDisabled", flag(book, "buyDisabled"));
        out.addProperty("freeBook", flag(book, "freeBook"));
        out.addProperty("taskLimitFree", flag(book, "taskLimitFree"));
        out.addProperty("subsidy", flag(book, "subsidy"));
        return out;
    }

    /** The batch discount tiers (data/config.json's batchDiscount setting), by ascending chapterSize. */
    private static final JsonArray BATCH_DISCOUNTS = JsonParser.parseString(JsonParser.parseString(Backend.data("config.json"))
            .getAsJsonObject().getAsJsonObject("settings").get("batchDiscount").getAsString()).getAsJsonArray();

    /**
     * What a purchase costs (PurchaseResult's serverPrice): the named chapters' prices at the rate of the last batch tier
     * whose chapterSize they pass (rounded half up, as the app's DownloadPresenter does), or the whole book's discounted
     * price when none is named.
     */
    static int price(long bookId, List<Long> chapterIds) {
        JsonObject book = CATALOGUE.book(bookId);
        if (chapterIds.isEmpty()) {
            return CATALOGUE.detail(book).get("totalPrice").getAsInt();
        }
        int price = 0;
        for (JsonElement c : CATALOGUE.catalog(book, 0).getAsJsonArray("chapters")) {
            price += chapterIds.contains(c.getAsJsonObject().get("id").getAsLong()) ? c.getAsJsonObject().get("price").getAsInt() : 0;
        }
        int rate = 100;
        for (JsonElement tier : BATCH_DISCOUNTS) {
            rate = chapterIds.size() > tier.getAsJsonObject().get("chapterSize").getAsInt() ? tier.getAsJsonObject().get("discountRate").getAsInt() : rate;
        }
        return (price * rate + 50) / 100;
    }

    /** A catalogue book's name, as a purchase's bill shows it. */
    static String name(long bookId) {
        return str(CATALOGUE.book(bookId), "name");
    }

    private static long chapterId(long bookId, int index) {
        return bookId * 1000 + index;
    }

    /** CatalogBean: the chapters after chapterId (all for 0), and the book. */
    private JsonObject catalog(JsonObject book, long afterChapterId) {
        long bookId = book.get("id").getAsLong();
        JsonArray chapters = new JsonArray();
        JsonArray source = book.getAsJsonArray("chapters");
        for (int i = 1; i <= source.size(); i++) {
            long id = chapterId(bookId, i);
            if (id <= afterChapterId) {
                continue;
            }
            JsonObject c = source.get(i - 1).getAsJsonObject();
            JsonObject chapter = new JsonObject();
            chapter.addProperty("id", id);
            chapter.addProperty("bookId", bookId);
            chapter.addProperty("name", str(c, "name"));
            chapter.addProperty("inBookIdx", i);
            if (book.has("mediaType")) {
                // an EPUB chapter's key in the book file: the book id and its NCX label's hash (reader's EpubStandardProcessor)
                chapter.addProperty("cpChapterId", String.format("%s%011d", bookId, Math.abs(str(c, "name").hashCode())));
            }
            chapter.addProperty("wordCount", str(c, "text").length());
            chapter.addProperty("price", free(book, i) ? 0 : book.get("chapterPrice").getAsInt());
            chapter.addProperty("lastUpdate", System.currentTimeMillis() - (source.size() - i) * 86_400_000L);
            chapters.add(chapter);
        }
        JsonObject out = new JsonObject();
        out.add("chapters", chapters);
        out.add("book", detail(book));
        return out;
    }

    private static boolean free(JsonObject book, int index) {
        return "free".equals(str(book, "payType")) || "limited_free".equals(str(book, "discountType"))
                || index <= book.get("freeChapters").getAsInt() || flag(book, "freeBook");
    }

    /**
     * Free to this user (uid as the app sends it): free to all, a task-limited-free book while the user's free reading
     * time runs, or a subsidy book for a user the server subsidises.
     */
    private static boolean freeFor(JsonObject book, int index, String uid) {
        return free(book, index) || flag(book, "taskLimitFree") && UserService.freeReading(uid)
                || flag(book, "subsidy") && UserService.subsidised(uid);
    }

    private static boolean flag(JsonObject book, String key) {
        return book.has(key) && book.get(key).getAsBoolean();
    }

    /** Whether the catalogue book's purchase is disabled (购买失效). */
    static boolean buyDisabled(long bookId) {
        JsonObject book = CATALOGUE.book(bookId);
        return book != null && flag(book, "buyDisabled");
    }

    /** Whether the catalogue book is sold by chapter. */
    static boolean byChapter(long bookId) {
        JsonObject book = CATALOGUE.book(bookId);
        return book != null && "by_chapter".equals(str(book, "payType"));
    }

    /** The books a new shelf starts with (BookShelfBean), filled from the catalogue. */
    static JsonArray shelfDefault() {
        JsonArray out = new JsonArray();
        for (JsonElement id : CATALOGUE.data.getAsJsonArray("shelfDefault")) {
            JsonObject book = CATALOGUE.book(id.getAsLong());
            JsonObject bean = new JsonObject();
            bean.addProperty("bookId", id.getAsLong());
            bean.addProperty("name", str(book, "name"));
            bean.addProperty("author", str(book, "author"));
            bean.addProperty("coverUrl", cover(id.getAsLong()));
            bean.addProperty("lastChapterInBookIdx", book.getAsJsonArray("chapters").size());
            out.add(bean);
        }
        return out;
    }

    /**
     * ContentUrl per asked chapter: the text's address when free, or free to this user, bought or asked by a VIP, for
     * whom every book reads free (then with the user's uid), a preview otherwise.
     */
    private JsonArray contentUrls(JsonObject book, String chapterIds, String uid) {
        long bookId = book.get("id").getAsLong();
        JsonArray out = new JsonArray();
        if (chapterIds == null) {
            return out;
        }
        for (String s : chapterIds.split(",")) {
            long chapterId;
            try {
                chapterId = Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            int index = (int) (chapterId - bookId * 1000);
            if (chapterId / 1000 != bookId || index < 1 || index > book.getAsJsonArray("chapters").size()) {
                continue;
            }
            String url = HOST + "/system/book/content?bookId=" + bookId + "&chapterId=" + chapterId;
            boolean free = freeFor(book, index, uid);
            boolean bought = !free && (UserService.bought(uid, bookId, chapterId) || UserService.vip(uid));
            JsonObject c = new JsonObject();
            c.addProperty("chapterId", chapterId);
            c.addProperty("contentUrl", free(book, index) ? url : free || bought ? url + "&uid=" + uid : "");
            c.addProperty("previewUrlBak", url + "&preview=1");
            c.addProperty("cache", free || bought);
            c.addProperty("endTime", 0);
            c.addProperty("needBuy", !free && !bought);
            out.add(c);
        }
        return out;
    }

    private Backend.Response content(Backend.Request r) {
        JsonObject book = book(num(r, "bookId", 0));
        long chapterId = num(r, "chapterId", 0);
        if (book == null) {
            return Backend.Response.status(404);
        }
        int index = (int) (chapterId - book.get("id").getAsLong() * 1000);
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (index < 1 || index > chapters.size()) {
            return Backend.Response.status(404);
        }
        String text = str(chapters.get(index - 1).getAsJsonObject(), "text");
        boolean open = freeFor(book, index, r.param("uid")) || UserService.bought(r.param("uid"), book.get("id").getAsLong(), chapterId)
                || UserService.vip(r.param("uid"));
        if (!open && r.param("preview") == null) {
            return Backend.Response.status(403);
        }
        // a preview is the chapter's opening half
        text = open ? text : text.substring(0, text.length() / 2);
        return Backend.Response.of("text/plain; charset=utf-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** HotwordBean list, turned by seq so each refresh leads with another word. */
    private JsonArray hotwords(long size, long seq) {
        JsonArray words = data.getAsJsonArray("hotwords");
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(size, words.size()); i++) {
            JsonObject w = new JsonObject();
            w.addProperty("id", i + 1);
            w.addProperty("keyword", words.get((int) ((i + seq) % words.size())).getAsString());
            w.addProperty("subtitle", "");
            out.add(w);
        }
        return out;
    }

    /** Suggestions for a typed keyword: book names (exact first) and authors that hold it. */
    private JsonArray suggest(String keyword, long size) {
        JsonArray out = new JsonArray();
        if (keyword == null || keyword.isEmpty()) {
            return out;
        }
        List<String> authors = new ArrayList<>();
        for (JsonObject b : books(b -> true)) {
            String name = str(b, "name");
            String author = str(b, "author");
            if (name.contains(keyword)) {
                JsonObject s = new JsonObject();
                s.addProperty("dataType", name.equals(keyword) ? "exact_suggest_book" : "suggest");
                s.addProperty("keyword", name);
                s.addProperty("bookId", b.get("id").getAsLong());
                s.addProperty("author", author);
                s.addProperty("coverUrl", cover(b.get("id").getAsLong()));
                out.add(s);
            }
            if (author.contains(keyword) && !authors.contains(author)) {
                authors.add(author);
                JsonObject s = new JsonObject();
                s.addProperty("dataType", author.equals(keyword) ? "exact_suggest_author" : "suggest_author");
                s.addProperty("keyword", author);
                s.addProperty("author", author);
                s.addProperty("bookId", b.get("id").getAsLong());
                out.add(s);
            }
        }
        while (out.size() > size) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    /** SearchBean: books whose name, author or category holds the keyword, filtered and paged. */
    private JsonObject search(Backend.Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> found = books(b -> matches(b, r.param("payType"), r.param("endStatus"), r.param("wordCondition"))
                && (str(b, "name").contains(keyword) || str(b, "author").contains(keyword)
                || str(category(b.get("category").getAsLong()), "name").contains(keyword)));
        long start = num(r, "start", 0);
        long size = Math.max(1, num(r, "size", 10));
        JsonArray result = new JsonArray();
        for (long i = start; i < Math.min(found.size(), start + size); i++) {
            JsonObject item = item(found.get((int) i));
            item.addProperty("dataType", "word");
            result.add(item);
        }
        JsonArray special = new JsonArray();
        for (JsonObject b : found) {
            if (str(b, "name").equals(keyword)) {
                JsonObject item = item(b);
                item.addProperty("dataType", "exact_word_book");
                special.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        out.add("special", special);
        out.addProperty("totalRow", found.size());
        out.addProperty("hasMore", start + size < found.size());
        out.addProperty("local", false);
        return out;
    }

    /** The store's filters: pay type (free / need_pay), end status, word count (w2 ... w200, in ten thousands). */
    private static boolean matches(JsonObject b, String payType, String endStatus, String wordCondition) {
        if (payType != null && !payType.isEmpty()) {
            boolean free = "free".equals(str(b, "payType"));
            if ("free".equals(payType) != free) {
                return false;
            }
        }
        if (endStatus != null && !endStatus.isEmpty() && !endStatus.equals(str(b, "endStatus"))) {
            return false;
        }
        if (wordCondition != null && wordCondition.startsWith("w")) {
            long words = b.get("wordCount").getAsLong() / 10_000;
            switch (wordCondition) {
                case "w2": return words < 20;
                case "w23": return words >= 20 && words < 30;
                case "w35": return words >= 30 && words < 50;
                case "w51": return words >= 50 && words < 100;
                case "w120": return words >= 100 && words < 200;
                case "w200": return words >= 200;
                default: return true;
            }
        }
        return true;
    }

    private JsonArray conditionQuery(Backend.Request r) {
        long categoryId = num(r, "categoryId", 0);
        List<JsonObject> found = books(b -> (categoryId == 0 || inCategory(b, categoryId))
                && matches(b, r.param("payType"), r.param("endStatus"), r.param("wordCondition")));
        if ("by_reading".equals(r.param("sortCondition"))) {
            found.sort(Comparator.comparingLong((JsonObject b) -> b.get("readingCount").getAsLong()).reversed());
        }
        long start = num(r, "start", 0);
        long size = Math.max(1, num(r, "size", 10));
        List<JsonObject> page = new ArrayList<>();
        for (long i = start; i < Math.min(found.size(), start + size); i++) {
            page.add(found.get((int) i));
        }
        return items(page);
    }

    /** FilterBean list: the sub-categories of category id. */
    private JsonArray subCategories(long id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsLong() == id) {
                out.add(categoryItem(c));
            }
        }
        return out;
    }

    private JsonObject categoryItem(JsonObject c) {
        JsonObject f = new JsonObject();
        long id = c.get("id").getAsLong();
        f.addProperty("id", id);
        f.addProperty("pid", c.get("pid").getAsLong());
        f.addProperty("name", str(c, "name"));
        f.addProperty("channel", str(c, "channel"));
        List<JsonObject> books = books(b -> inCategory(b, id));
        f.addProperty("imgUrl", books.isEmpty() ? "" : cover(books.get(0).get("id").getAsLong()));
        f.addProperty("linkUrl", LINK + "/condition_query?categoryId=" + id + "&title=" + str(c, "name"));
        return f;
    }

    /** BookStoreCategoryBean: one module of the top categories (of channel, when given). */
    private JsonObject categoryList(String channel) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsLong() == 0 && (channel == null || channel.isEmpty() || channel.equals(str(c, "channel")))) {
                items.add(categoryItem(c));
            }
        }
        JsonObject module = new JsonObject();
        module.addProperty("type", "category");
        module.add("items", items);
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject out = new JsonObject();
        out.add("modules", modules);
        out.add("sidebars", new JsonArray());
        return out;
    }

    /** BookStoreCategoryBean: the ranks as side bars (type picks one) and its books in order. */
    private JsonObject rankList(String type) {
        String picked = type == null || type.isEmpty() ? "reading" : type;
        JsonArray sidebars = new JsonArray();
        for (String[] rank : RANKS) {
            JsonObject s = new JsonObject();
            s.addProperty("name", rank[1]);
            s.addProperty("picked", rank[0].equals(picked));
            s.addProperty("linkUrl", LINK + "/ranklist?type=" + rank[0]);
            sidebars.add(s);
        }
        JsonObject module = new JsonObject();
        module.addProperty("type", "rank");
        module.add("items", items(ranked(picked)));
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject out = new JsonObject();
        out.add("modules", modules);
        out.add("sidebars", sidebars);
        return out;
    }

    // ---- helpers

    static String cover(long bookId) {
        return "https://img.reader.example/cover/" + bookId + ".png";
    }

    /** A plain cover: one solid colour per book, so covers tell books apart. */
    private Backend.Response coverImage(String path) {
        long id;
        try {
            id = Long.parseLong(path.substring("/cover/".length()).replace(".png", ""));
        } catch (NumberFormatException e) {
            return Backend.Response.status(404);
        }
        if (book(id) == null) {
            return Backend.Response.status(404);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((id * 0.13f) % 1f, 0.45f, 0.8f);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            return Backend.Response.status(500);
        }
        return Backend.Response.of("image/png", png.toByteArray());
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static long num(Backend.Request r, String key, long def) {
        try {
            return Long.parseLong(r.param(key));
        } catch (Exception e) {
            return def;
        }
    }

    private static Backend.Response ok(Object value) {
        return ConfigService.ok(value);
    }

    private static Backend.Response fail(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return Backend.Response.json(result.toString());
    }
}
