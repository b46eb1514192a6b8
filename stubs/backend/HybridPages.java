package backend;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the web pages the hybrid screens load (res.reader.example/cbook_h5/..., res.example/cbook_h5/redeem/...,
 * books.example/system/balance/mall and withdrawal/mall), answered from the HTML files under data/hybrid/pages
 * (a page without .html in its address from that path plus .html).
 */
public final class HybridPages implements Backend.Handler {

    @Override
    public Backend.Response handle(Backend.Request request) {
        boolean mall = request.host.equals("books.example") && request.path.endsWith("/mall");
        if (!mall && (!request.host.startsWith("res.") || !request.path.endsWith(".html"))) {
            return null;
        }
        String page;
        try {
            page = Backend.data("hybrid/pages" + request.path + (mall ? ".html" : ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return Backend.Response.of("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
