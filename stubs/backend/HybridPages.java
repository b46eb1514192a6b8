package backend;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the web pages the hybrid screens load (res.reader.example/cbook_h5/..., res.example/redeem/...),
 * answered from the HTML files under data/hybrid/pages.
 */
public final class HybridPages implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.startsWith("res.") || !request.path.endsWith(".html")) {
            return null;
        }
        String page;
        try {
            page = Backend.data("hybrid/pages" + request.path);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return Backend.Response.of("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
