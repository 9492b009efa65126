/*
 * Stand-in for the store's backend server: the browse endpoints (sub-categories, apps by category
 * and by tag, topic albums and their apps, app rankings, the weekly video hot-search ranking).
 * Answers are computed from data.json: "categories", "apps", "albums", "bigTopics", "rankings", "videos".
 * (The apps of one album, obtainAlbumDetail, are DetailRoutes'.)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class BrowseRoutes {

    static void register(StoreServer s) {
        s.route("/appstore/api/bee/obtainChildAppClass", (call, data) -> {
            JsonArray list = new JsonArray();
            JsonObject top = find(data.getAsJsonArray("categories"), "code", call.param("classId", ""));
            if (top != null) {
                for (JsonElement e : top.getAsJsonArray("subs")) {
                    JsonObject sub = e.getAsJsonObject(), item = new JsonObject();
                    item.add("id", sub.get("id"));
                    item.add("classname", sub.get("name"));
                    item.add("classid", sub.get("code"));
                    list.add(item);
                }
            }
            JsonObject o = StoreServer.ok();
            o.add("data", list);
            return o;
        });
        s.route("/appstore/api/obtainAppsByClass", (call, data) -> {
            // a top category holds the apps of all its sub-categories
            String code = call.param("classid", "");
            List<String> codes = new ArrayList<>();
            codes.add(code);
            JsonObject top = find(data.getAsJsonArray("categories"), "code", code);
            if (top != null) {
                for (JsonElement e : top.getAsJsonArray("subs")) codes.add(sub(e));
            }
            return page(call, data, app -> codes.contains(app.get("category").getAsString()));
        });
        s.route("/appstore/api/bee/obtainAppsByTag", (call, data) -> {
            String tag = call.param("id", "");
            return page(call, data, app -> app.has("tags") && app.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tag)));
        });
        s.route("/appstore/api/obtainAlbumList", (call, data) -> {
            // the albums of one big topic
            String code = call.param("albumid", "");
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : data.getAsJsonObject("albums").entrySet()) {
                JsonObject album = e.getValue().getAsJsonObject();
                if (!album.has("topic") || !code.equals(album.get("topic").getAsString())) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", e.getKey());
                item.addProperty("albumid", e.getKey());
                item.add("name", album.get("name"));
                item.add("image", album.get("image"));
                item.add("backImage", album.get("backimage"));
                list.add(item);
            }
            JsonObject topic = data.getAsJsonObject("bigTopics").getAsJsonObject(code);
            JsonObject d = new JsonObject();
            d.add("appList", StoreServer.absolute(list, call.base));
            d.add("backimage", topic == null ? null : StoreServer.absolute(topic.get("backimage"), call.base));
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/appstore/api/obtainRankList", (call, data) -> {
            // one column per top category, apps ordered by their downloads in the period
            // ("week", "month"; "all" counts every download)
            String type = call.param("rankType", "week");
            JsonObject counts = data.getAsJsonObject("rankings").getAsJsonObject(type);
            JsonArray groups = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject top = e.getAsJsonObject();
                List<String> codes = new ArrayList<>();
                for (JsonElement x : top.getAsJsonArray("subs")) codes.add(sub(x));
                List<JsonObject> apps = filter(data, app -> codes.contains(app.get("category").getAsString()));
                apps.sort(Comparator.comparingLong((JsonObject app) -> counts == null
                        ? app.get("downloadNum").getAsLong()
                        : counts.has(id(app)) ? counts.get(id(app)).getAsLong() : 0).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject app : apps) list.add(appInfo(app, call.base));
                JsonObject group = new JsonObject();
                group.add("rankName", top.get("name"));
                group.add("headUrl", StoreServer.absolute(top.get("head"), call.base));
                group.add("appList", list);
                groups.add(group);
            }
            JsonObject d = new JsonObject();
            d.add("rankList", groups);
            d.add("backimage", StoreServer.absolute(data.getAsJsonObject("rankings").get("backimage"), call.base));
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/sousou/api/requestWeekOfHotSearch", (call, data) -> {
            // one column per video type, videos ordered by this week's searches
            JsonObject videos = data.getAsJsonObject("videos");
            JsonArray columns = new JsonArray();
            for (JsonElement e : videos.getAsJsonArray("types")) {
                JsonObject type = e.getAsJsonObject();
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement v : videos.getAsJsonArray("list")) {
                    if (v.getAsJsonObject().get("type").equals(type.get("type"))) items.add(v.getAsJsonObject());
                }
                items.sort(Comparator.comparingLong((JsonObject v) -> v.get("weekSearches").getAsLong()).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject v : items) {
                    JsonObject entry = new JsonObject();
                    for (String k : new String[]{"name", "img", "videoId"}) entry.add(k, v.get(k));
                    list.add(entry);
                }
                JsonObject column = new JsonObject();
                column.add("sort", type.get("sort"));
                column.add("headUrl", type.get("headUrl"));
                column.add("list", list);
                columns.add(StoreServer.absolute(column, call.base));
            }
            JsonObject o = StoreServer.ok();
            o.add("list", columns);
            return o;
        });
    }

    /** One page of the apps that pass the filter: seqItem 0 = most downloaded first, 1 = newest first. */
    private static JsonObject page(StoreServer.Call call, JsonObject data, Predicate<JsonObject> keep) {
        List<JsonObject> apps = filter(data, keep);
        apps.sort("1".equals(call.param("seqItem", "0"))
                ? Comparator.comparing((JsonObject app) -> app.get("updateTime").getAsString()).reversed()
                : Comparator.comparingLong((JsonObject app) -> app.get("downloadNum").getAsLong()).reversed());
        int start = Math.max(0, Integer.parseInt(call.param("startIndex", "0")));
        int count = Integer.parseInt(call.param("count", "50"));
        JsonArray list = new JsonArray();
        for (int i = start; i < apps.size() && i < start + count; i++) list.add(appInfo(apps.get(i), call.base));
        JsonObject d = new JsonObject();
        d.addProperty("totalSize", apps.size());
        d.add("appList", list);
        JsonObject o = StoreServer.ok();
        o.add("data", d);
        return o;
    }

    private static List<JsonObject> filter(JsonObject data, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** An app of the data file in the client's AppInfo form. */
    static JsonObject appInfo(JsonObject app, String base) {
        JsonObject o = new JsonObject();
        o.add("id", app.get("id"));
        o.add("appid", app.get("id"));
        for (String k : new String[]{"name", "packageName", "versionCode", "versionName", "downloadNum", "updateTime", "shortDesc"}) {
            if (app.has(k)) o.add(k, app.get(k));
        }
        o.add("visualDownloadNum", app.get("downloadNum"));
        o.addProperty("biconPath", base + (app.has("biconPath") ? app.get("biconPath").getAsString() : "/files/icon_" + id(app) + ".png"));
        return o;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private static String sub(JsonElement e) {
        return e.getAsJsonObject().get("code").getAsString();
    }

    private static String id(JsonObject app) {
        return app.get("id").getAsString();
    }
}
