package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the standard EPUB books' server (reader.epub.EpubStandardService): a book's download info
 * (EpubStandardDownloadContent: the full book's address for a free book, a preview's address always) and the EPUB
 * file itself, made once per run from the catalogue book in data/books.json as DangDangService makes it, served
 * whole or by Range as the downloader asks. An unknown book answers 404.
 */
public final class EpubBookService implements Backend.Handler {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public Backend.Response handle(Backend.Request r) throws Exception {
        if (r.host.equals("api.reader.example") && r.path.equals("/user/book/epub/content-url")) {
            JsonObject book = DangDangService.book(r.param("bookId"));
            if (book == null) {
                return UserService.fail(4500, "book is off the shelves");
            }
            String url = "https://res.reader.example/epub/" + book.get("id").getAsString() + ".epub";
            JsonObject content = new JsonObject();
            content.addProperty("bookId", book.get("id").getAsLong());
            content.addProperty("contentUrl", "free".equals(book.get("payType").getAsString()) ? url : "");
            content.addProperty("previewUrl", url + "?preview=1");
            content.addProperty("freeEndTime", 0);
            return UserService.ok(content);
        }
        if (r.host.equals("res.reader.example") && r.path.startsWith("/epub/") && r.path.endsWith(".epub")) {
            String id = r.path.substring("/epub/".length(), r.path.length() - ".epub".length());
            JsonObject book = DangDangService.book(id);
            if (book == null) {
                return Backend.Response.status(404);
            }
            Backend.Response response = FileService.ranged(r, files.computeIfAbsent(id, k -> DangDangService.epub(book)));
            response.type = "application/epub+zip";
            return response;
        }
        return null;
    }
}
