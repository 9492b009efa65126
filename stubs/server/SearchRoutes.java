/*
 * Stand-in for the store's backend server: the search endpoints of the main host
 * (obtainSearchApps, obtainHotSearchApps, bee/obtainRecommendSearchApps) and of the search host
 * (sousou/api: requestSearchVod, requestRelatedRecommendVod, requestRecommendVod).
 * A keyword is matched against the initials of each name (its words' first letters, or the
 * entry's "initials"), then against the name itself; initials that start with it come first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SearchRoutes {

    static void register(StoreServer s) {
        s.route("/appstore/api/obtainSearchApps", (call, data) -> {
            List<JsonObject> found = match(data.getAsJsonArray("apps"), call.param("firstLevel", ""));
            int start = Integer.parseInt(call.param("startIndex", "0"));
            int count = Integer.parseInt(call.param("count", "48"));
            JsonArray list = new JsonArray();
            for (int i = start; i < found.size() && i < start + count; i++) list.add(BrowseRoutes.appInfo(found.get(i), call.base));
            JsonObject d = new JsonObject();
            d.addProperty("totalSize", String.valueOf(found.size()));
            d.add("appList", list);
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/appstore/api/obtainHotSearchApps", (call, data) -> {
            // the most downloaded apps first
            List<JsonObject> apps = all(data.getAsJsonArray("apps"));
            apps.sort(Comparator.comparingLong((JsonObject a) -> a.get("downloadNum").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject a : apps) list.add(BrowseRoutes.appInfo(a, call.base));
            JsonObject d = new JsonObject();
            d.add("recommendapps", list);
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/appstore/api/bee/obtainRecommendSearchApps", (call, data) -> {
            // tags: every tag the apps carry; keywords: the hottest video names
            Set<String> tags = new LinkedHashSet<>();
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("tags")) for (JsonElement t : a.getAsJsonArray("tags")) tags.add(t.getAsString());
            }
            JsonArray tagList = new JsonArray();
            for (String t : tags) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", t);
                tag.addProperty("name", t);
                tagList.add(tag);
            }
            JsonObject d = new JsonObject();
            d.add("tags", tagList);
            d.add("recommendapps", videoNames(data));
            d.add("recommend", StoreServer.absolute(data.getAsJsonObject("search").get("recommend"), call.base));
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/sousou/api/requestSearchVod", (call, data) -> {
            List<JsonObject> found = match(data.getAsJsonObject("search").getAsJsonArray("videos"), call.param("keyword", ""));
            int start = Integer.parseInt(call.param("start", "0"));
            int count = Integer.parseInt(call.param("pageSize", "48"));
            return videoPage(found.subList(Math.min(start, found.size()), Math.min(start + count, found.size())),
                    found.size(), call.base);
        });
        s.route("/sousou/api/requestRelatedRecommendVod", (call, data) -> {
            List<JsonObject> hot = hotVideos(data);
            return videoPage(hot, hot.size(), call.base);
        });
        s.route("/sousou/api/requestRecommendVod", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.add("list", videoNames(data));
            return o;
        });
    }

    /** Entries whose initials or name contain the keyword, those whose initials start with it first. */
    static List<JsonObject> match(JsonArray entries, String keyword) {
        String key = keyword.toUpperCase();
        List<JsonObject> prefix = new ArrayList<>();
        List<JsonObject> inner = new ArrayList<>();
        if (key.isEmpty()) return prefix;
        for (JsonObject e : all(entries)) {
            String initials = initials(e);
            if (initials.startsWith(key)) prefix.add(e);
            else if (initials.contains(key) || e.get("name").getAsString().toUpperCase().contains(key)) inner.add(e);
        }
        prefix.addAll(inner);
        return prefix;
    }

    static String initials(JsonObject e) {
        if (e.has("initials")) return e.get("initials").getAsString().toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (String word : e.get("name").getAsString().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)));
        }
        return sb.toString();
    }

    private static List<JsonObject> all(JsonArray entries) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : entries) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> hotVideos(JsonObject data) {
        List<JsonObject> videos = all(data.getAsJsonObject("search").getAsJsonArray("videos"));
        videos.sort(Comparator.comparingInt((JsonObject v) -> v.get("hot").getAsInt()).reversed());
        return videos;
    }

    private static JsonArray videoNames(JsonObject data) {
        JsonArray names = new JsonArray();
        for (JsonObject v : hotVideos(data)) names.add(v.get("name"));
        return names;
    }

    private static JsonObject videoPage(List<JsonObject> videos, int total, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject v : videos) {
            JsonObject item = StoreServer.absolute(v, base).getAsJsonObject();
            item.add("id", v.get("videoId"));
            list.add(item);
        }
        JsonObject o = StoreServer.ok();
        o.addProperty("totalCount", total);
        o.add("list", list);
        return o;
    }

}
