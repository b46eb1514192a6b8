package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the file server that app updates, fonts, EPUB books and the TTS plugin are
 * downloaded from: https://res.reader.example/files/NAME. Each file listed in data/files.json has
 * a size; its bytes are the file's name repeated up to that size. HEAD gives the length, and a
 * Range request gets that part (206), as a resuming download asks for.
 */
public final class FileService implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("res.reader.example") || !request.path.startsWith("/files/")) {
            return null;
        }
        String name = request.path.substring("/files/".length());
        JsonObject files = JsonParser.parseString(Backend.data("files.json")).getAsJsonObject();
        if (!files.has(name)) {
            return Backend.Response.status(404);
        }
        return ranged(request, content(name, files.getAsJsonObject(name).get("size").getAsInt()));
    }

    /** The content, or the part of it a Range header asks for (206). */
    public static Backend.Response ranged(Backend.Request request, byte[] content) {
        String range = request.header("range");
        if (range == null || !range.startsWith("bytes=")) {
            return Backend.Response.of("application/octet-stream", content);
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Integer.parseInt(bounds[1].trim()), content.length - 1) : content.length - 1;
        if (start >= content.length || start > end) {
            Backend.Response response = Backend.Response.status(416);
            response.headers.put("Content-Range", "bytes */" + content.length);
            return response;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(content, start, part, 0, part.length);
        Backend.Response response = Backend.Response.of("application/octet-stream", part);
        response.status = 206;
        response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        return response;
    }

    /** The bytes of a served file: its name repeated up to size bytes. */
    public static byte[] content(String name, int size) {
        byte[] unit = name.getBytes(StandardCharsets.UTF_8);
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = unit[i % unit.length];
        }
        return content;
    }
}
