package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the free-read welfare endpoints (reader.welfare.FreeReadApi): the welfare window of
 * data/reader_welfare.json (FreeReadInfoBean) is offered to a user until they take it; taking it answers true once
 * per user for the run, false after. The window's picture is a plain placeholder. Registered before ReaderService,
 * whose cases for these paths it answers.
 */
public final class WelfareService implements Backend.Handler {
    private final Map<String, Boolean> taken = new ConcurrentHashMap<>();

    @Override
    public Backend.Response handle(Backend.Request request) throws Exception {
        String uid = String.valueOf(request.header("uid"));
        if (request.host.equals("res.reader.example") && request.path.equals("/welfare/free_read.png")) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0xF4, 0xC5, 0x42));
            g.fillRect(0, 0, 300, 400);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Backend.Response.of("image/png", out.toByteArray());
        }
        if (!request.host.equals("api.reader.example")) {
            return null;
        }
        switch (request.path) {
            case "/user/sdk/window/get": {
                JsonObject data = JsonParser.parseString(Backend.data("reader_welfare.json")).getAsJsonObject();
                JsonObject content = new JsonObject();
                content.add("id", data.get("id"));
                content.add("windowType", data.get("windowType"));
                content.add("uniqueKey", data.get("uniqueKey"));
                content.add("limit", data.get("limit"));
                content.addProperty("img", "https://res.reader.example/welfare/free_read.png");
                JsonObject window = new JsonObject();
                window.addProperty("hasWindow", !taken.containsKey(uid));
                window.add("windowContent", content);
                JsonObject info = new JsonObject();
                info.add("title", data.get("title"));
                info.addProperty("endTime", System.currentTimeMillis() + data.get("days").getAsLong() * 86_400_000L);
                info.add("windowVo", window);
                return ConfigService.ok(info);
            }
            case "/user/vip/sdk/add":
                return ConfigService.ok(taken.putIfAbsent(uid, true) == null);
            default:
                return null;
        }
    }
}
