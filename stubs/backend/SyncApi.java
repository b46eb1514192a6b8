package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the cloud shelf (user.shelf.sync.SyncApi on api.reader.example): the local books a user
 * uploaded, with their reading position, kept in memory per user (the uid header the app sends). A book's
 * url answers with the address its file is served back from.
 */
public final class SyncApi implements Backend.Handler {

    private static final Map<String, Map<String, Map<String, Object>>> BOOKS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.endsWith("reader.example")) {
            return null;
        }
        String uid = String.valueOf(request.header("uid"));
        Map<String, Map<String, Object>> books = BOOKS.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        String key = request.param("bookKey");
        switch (request.path) {
            case "/user/localBooks/list":
                return UserService.ok(new ArrayList<>(books.values()));
            case "/user/localBooks/add": {
                if (key == null || key.isEmpty()) {
                    return UserService.fail(400, "bookKey missing");
                }
                Map<String, Object> book = new LinkedHashMap<>();
                book.put("bookKey", key);
                book.put("bookName", request.param("bookName"));
                book.put("filemd5", request.param("filemd5"));
                book.put("size", Long.parseLong(request.param("size")));
                book.put("url", "/user/localBooks/url/" + key);
                books.put(key, book);
                FILES.put(key, filePart(request.body));
                return UserService.ok(true);
            }
            case "/user/localBooks/add-or-update": {
                Map<String, Object> book = books.get(key);
                if (book == null) {
                    return UserService.fail(404, "no such book");
                }
                for (String field : new String[]{"chapterId", "paragraphIndex", "wordIndex", "charIndex"}) {
                    book.put(field, Long.parseLong(request.param(field)));
                }
                return UserService.ok(true);
            }
            case "/user/localBooks/del":
                return UserService.ok(books.remove(key) != null);
            default:
                if (request.path.startsWith("/user/localBooks/file/")) {
                    byte[] file = FILES.get(request.path.substring("/user/localBooks/file/".length()));
                    return file == null ? Backend.Response.status(404) : FileService.ranged(request, file);
                }
                if (request.path.startsWith("/user/localBooks/url/")) {
                    return UserService.ok("https://" + request.host + "/user/localBooks/file/"
                            + request.path.substring("/user/localBooks/url/".length()));
                }
                return null;
        }
    }

    /** The content of the (single) file part of a multipart body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (!text.startsWith("--") || start < 0) {
            return body;
        }
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start + 4);
        return java.util.Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end);
    }
}
