package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the weather service the weather app calls (WeatherApi): weather, air quality, city
 * list and conditions of the cities in data/weather, answered in the service's HeWeather6 form.
 */
public final class WeatherService implements Backend.Handler {
    static final String HOST = "free-api.weather.example";

    @Override
    public Backend.Response handle(Backend.Request request) throws Exception {
        if ("res.example".equals(request.host) && request.path.startsWith("/weather/")) {
            return icon(request.path.substring("/weather/".length()).replace(".png", ""));
        }
        if (!HOST.equals(request.host)) {
            return null;
        }
        switch (request.path) {
            case "/s6/weather":
                return Backend.Response.json(heWeather6(weather(request.param("location"))));
            case "/s6/air/now":
                return Backend.Response.json(heWeather6(air(request.param("location"))));
            case "/s6/city/list":
                JsonObject cities = new JsonObject();
                cities.add("citys", JsonParser.parseString(Backend.data("weather/cities.json")));
                return Backend.Response.json(cities.toString());
            case "/s6/condition/list":
                return Backend.Response.json(Backend.data("weather/conditions.json"));
            default:
                return Backend.Response.status(404);
        }
    }

    private static String heWeather6(JsonObject entry) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(entry);
        body.add("HeWeather6", list);
        return body.toString();
    }

    /** The city of an id or a name (the app asks air quality by the city's name). */
    static JsonObject city(String location) {
        for (JsonElement e : JsonParser.parseString(Backend.data("weather/cities.json")).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("cityId").getAsString().equals(location) || c.get("cityZh").getAsString().equals(location)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, String> conditions() {
        Map<String, String> map = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(Backend.data("weather/conditions.json")).getAsJsonArray()) {
            map.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("txt").getAsString());
        }
        return map;
    }

    private static JsonObject data(JsonObject city) {
        return JsonParser.parseString(Backend.data("weather/weather.json")).getAsJsonObject()
                .getAsJsonObject(city.get("cityId").getAsString());
    }

    static JsonObject weather(String location) {
        JsonObject city = city(location);
        JsonObject entry = new JsonObject();
        if (city == null) {
            entry.addProperty("status", "unknown location");
            return entry;
        }
        JsonObject data = data(city);
        Map<String, String> text = conditions();
        JsonObject basic = new JsonObject();
        basic.addProperty("cid", city.get("cityId").getAsString());
        basic.addProperty("location", city.get("cityZh").getAsString());
        basic.addProperty("parent_city", city.get("leaderZh").getAsString());
        basic.addProperty("admin_area", city.get("provinceZh").getAsString());
        basic.addProperty("cnty", "中国");
        entry.add("basic", basic);
        JsonObject update = new JsonObject();
        update.addProperty("loc", data.get("update").getAsString());
        entry.add("update", update);
        entry.addProperty("status", "ok");
        JsonObject now = data.getAsJsonObject("now").deepCopy();
        now.addProperty("cond_txt", text.get(now.get("cond_code").getAsString()));
        entry.add("now", now);
        entry.add("hourly", rows(data.getAsJsonArray("hourly"), text, "time", "cond_code", "tmp"));
        entry.add("daily_forecast", rows(data.getAsJsonArray("daily"), text, "date", "cond_code_d", "tmp_max", "tmp_min"));
        JsonArray lifestyle = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("lifestyle")) {
            JsonObject item = new JsonObject();
            item.addProperty("type", e.getAsJsonArray().get(0).getAsString());
            item.addProperty("brf", e.getAsJsonArray().get(1).getAsString());
            item.addProperty("txt", e.getAsJsonArray().get(2).getAsString());
            lifestyle.add(item);
        }
        entry.add("lifestyle", lifestyle);
        return entry;
    }

    /** Rows of [key, condition code, values...], each condition code with its text beside it. */
    private static JsonArray rows(JsonArray rows, Map<String, String> text, String... names) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject item = new JsonObject();
            for (int i = 0; i < names.length; i++) {
                String value = row.getAsJsonArray().get(i).getAsString();
                item.addProperty(names[i], value);
                if (names[i].startsWith("cond_code")) {
                    item.addProperty(names[i].replace("code", "txt"), text.get(value));
                }
            }
            out.add(item);
        }
        return out;
    }

    static JsonObject air(String location) {
        JsonObject city = city(location);
        JsonObject entry = new JsonObject();
        if (city == null) {
            entry.addProperty("status", "unknown location");
            return entry;
        }
        entry.addProperty("status", "ok");
        JsonObject air = data(city).getAsJsonObject("air").deepCopy();
        air.addProperty("pub_time", data(city).get("update").getAsString());
        entry.add("air_now_city", air);
        return entry;
    }

    /** A condition's icon: a plain placeholder, one solid colour per condition of the list. */
    private static Backend.Response icon(String code) throws java.io.IOException {
        if (!conditions().containsKey(code)) {
            return Backend.Response.status(404);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(Integer.parseInt(code) * 0.17f % 1f, 0.6f, 0.85f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return Backend.Response.of("image/png", png.toByteArray());
    }

    /** The config service (ConfigApi): a feature switch by name, from data/weather/config.json. */
    public static final class Config implements Backend.Handler {
        @Override
        public Backend.Response handle(Backend.Request request) {
            if (!"203.0.113.10".equals(request.host) || !"/adx/api/conf/v1".equals(request.path)) {
                return null;
            }
            JsonObject config = JsonParser.parseString(Backend.data("weather/config.json")).getAsJsonObject();
            String name = request.param("name");
            JsonObject body = new JsonObject();
            if (name != null && config.has(name)) {
                body.addProperty("code", 0);
                body.addProperty("msg", "ok");
                body.addProperty("data", config.get(name).getAsString());
            } else {
                body.addProperty("code", 404);
                body.addProperty("msg", "no config " + name);
            }
            return Backend.Response.json(body.toString());
        }
    }
}
