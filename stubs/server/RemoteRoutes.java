/*
 * Stand-in for the store's backend server: the endpoints of remote install over the LAN
 * (uploadDeviceInfo, which records the TV's LAN address, and obtainAppInfo, the app lookup the
 * TV makes when a phone pushes an app id; the detail page reads the same answer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RemoteRoutes {

    /** The TVs that reported their LAN address: token → {name, localIp}. */
    static final Map<String, JsonObject> DEVICES = new ConcurrentHashMap<>();

    static void register(StoreServer s) {
        s.route("/app/api/uploadDeviceInfo", (call, data) -> {
            String ip = call.params.get("localIp");
            String token = call.params.get("token");
            if (ip == null || ip.isEmpty() || token == null || token.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.addProperty("msg", "localIp and token are required");
                return o;
            }
            JsonObject device = new JsonObject();
            device.addProperty("name", call.param("name", ""));
            device.addProperty("localIp", ip);
            DEVICES.put(token, device);
            return StoreServer.ok();
        });
        s.route("/appstore/api/obtainAppInfo", (call, data) -> {
            JsonObject app = find(data, call.param("appid", ""));
            if (app == null) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.addProperty("msg", "no such app");
                return o;
            }
            JsonObject version = new JsonObject();
            version.add("versionName", app.get("versionName"));
            version.addProperty("versionCode", app.get("versionCode").getAsString());
            version.addProperty("updateTime", java.time.LocalDate.parse(app.get("updateTime").getAsString())
                    .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
            version.addProperty("apkSize", app.has("apkSize") ? app.get("apkSize").getAsString() : "0");
            version.addProperty("apkUrl", call.base + "/files/" + app.get("packageName").getAsString() + ".apk");
            JsonArray related = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject other = e.getAsJsonObject();
                if (other != app && other.get("category").equals(app.get("category"))) related.add(other);
            }
            JsonObject d = new JsonObject();
            d.add("app", StoreServer.absolute(app, call.base));
            d.add("appversion", version);
            d.add("relativeApps", StoreServer.absolute(related, call.base));
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
    }

    private static JsonObject find(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
