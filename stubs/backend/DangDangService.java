package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the DangDang content server (cp.dangdang.DangDangSerice, at the addresses of the app's
 * dangdangConfig setting): a book's size (HEAD) and its EPUB (GET) by mediaId, made from the catalogue book of that
 * id in data/books.json (one XHTML document per chapter, OPF spine and NCX), and the book's certificate (POST),
 * a digest of the book and the asking user. An unknown book answers 404. Also the user's DangDang id
 * (/user/flyme-info/get on the user server), encrypted with the key the app decrypts it with.
 */
public final class DangDangService implements Backend.Handler {
    static final String HOST = "dangdang.reader.example";

    private static final JsonObject DATA = JsonParser.parseString(Backend.data("books.json")).getAsJsonObject();

    /** The key the app decrypts the user's DangDang id with (UserManager.getFlymeUid). */
    private static final byte[] ID_KEY = java.util.Base64.getDecoder().decode("bG9jYWwtZmx5bWUta2V5IQ==");

    @Override
    public Backend.Response handle(Backend.Request r) throws Exception {
        if (r.path.equals("/user/flyme-info/get") && r.host.endsWith("reader.example")) {
            // the signed-in user's DangDang (Flyme) id: the account id, AES-encrypted and URL-safe Base64
            long userId = UserService.userId(r);
            if (userId < 0) {
                return Backend.Response.status(401);
            }
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(ID_KEY, "AES"));
            JsonObject info = new JsonObject();
            info.addProperty("flymeId", java.util.Base64.getUrlEncoder().encodeToString(aes.doFinal(String.valueOf(userId).getBytes(StandardCharsets.UTF_8))));
            return ConfigService.ok(info);
        }
        if (!r.host.equals(HOST)) {
            return null;
        }
        switch (r.path) {
            case "/open-api/v1/media/ebook": {
                JsonObject book = book(r.param("mediaId"));
                return book == null ? Backend.Response.status(404) : Backend.Response.of("application/epub+zip", epub(book));
            }
            case "/open-api/v1/media/cert": {
                JsonObject result = new JsonObject();
                String bookId = r.param("bookId");
                if (book(bookId) == null) {
                    result.addProperty("code", "404");
                    result.addProperty("msg", "no such book");
                    return Backend.Response.json(result);
                }
                JsonObject cert = new JsonObject();
                cert.addProperty("cert", md5(bookId + ":" + r.param("userId") + ":" + r.param("isFull")));
                result.addProperty("code", "0");
                result.addProperty("msg", "");
                result.add("data", cert);
                return Backend.Response.json(result);
            }
            default:
                return null;
        }
    }

    /** The catalogue book of that id in data/books.json, or null. */
    static JsonObject book(String id) {
        for (JsonElement e : DATA.getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A plain EPUB of the book: mimetype (stored first), container, OPF, NCX and one document per chapter. */
    static byte[] epub(JsonObject book) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        String name = escape(book.get("name").getAsString());
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int i = 1; i <= chapters.size(); i++) {
                JsonObject c = chapters.get(i - 1).getAsJsonObject();
                String title = escape(c.get("name").getAsString());
                StringBuilder body = new StringBuilder();
                for (String line : c.get("text").getAsString().split("\n")) {
                    if (!line.trim().isEmpty()) {
                        body.append("<p>").append(escape(line.trim())).append("</p>");
                    }
                }
                put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
                manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(title)
                        .append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + name + "</dc:title><dc:creator>"
                    + escape(book.get("author").getAsString()) + "</dc:creator></metadata><manifest>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<docTitle><text>" + name + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
