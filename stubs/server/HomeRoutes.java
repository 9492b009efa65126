/*
 * Stand-in for the store's backend server: the start-up and home endpoints
 * (obtainStartInfo, listBlockByVersion, gainBgPicJs, listMultipleBroadcast, listAppPoint).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeRoutes {

    static void register(StoreServer s) {
        s.route("/appstore/api/bee/obtainStartInfo", (call, data) -> {
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : data.getAsJsonObject("switches").entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("switchName", e.getKey());
                item.addProperty("open", e.getValue().getAsString());
                list.add(item);
            }
            JsonObject d = new JsonObject();
            d.add("switchList", list);
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/welrevioUI/api/listBlockByVersion", (call, data) -> {
            JsonObject home = data.getAsJsonObject("home");
            JsonObject o = StoreServer.ok();
            // a client that already holds this version gets no tabs and keeps its cached ones
            boolean current = home.get("version").getAsString().equals(call.params.get("homeVersion"));
            o.add("tabs", current ? new JsonArray() : StoreServer.absolute(home.get("tabs"), call.base));
            o.add("exitRecommends", StoreServer.absolute(home.get("exitRecommends"), call.base));
            return o;
        });
        s.route("/welrevioUI/api/gainBgPicJs", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.add("pic", StoreServer.absolute(data.get("backgrounds"), call.base));
            return o;
        });
        s.route("/welrevioUI/api/listMultipleBroadcast.action", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.add("broadcastList", data.get("broadcasts"));
            return o;
        });
        s.route("/appstore/api/bee/listAppPoint", (call, data) -> {
            // every app that carries an install reward
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (!app.has("points")) continue;
                JsonArray points = app.getAsJsonArray("points");
                JsonObject p = new JsonObject();
                p.addProperty("appId", app.get("id").getAsString());
                p.addProperty("packageName", app.get("packageName").getAsString());
                p.add("firstPoint", points.get(0));
                p.add("secondPoint", points.get(1));
                p.add("thirdPoint", points.get(2));
                p.add("pointStatus", app.get("pointStatus"));
                list.add(p);
            }
            JsonObject o = StoreServer.ok();
            o.add("data", list);
            return o;
        });
    }
}
