/*
 * Stand-in for the store's backend server: the manage screens' endpoints, the update check
 * (manualCheckAppsUpgrade: body "json=" + {"applist":[{packageName, versionCode, signatureSha1}]})
 * and the points an app earns once per user when it is opened (giftPointByActiveWidget; the open is
 * also kept as the device's active app for the lottery).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ManageRoutes {

    static void register(StoreServer s) {
        s.route("/appstore/api/manualCheckAppsUpgrade", (call, data) -> {
            String body = call.body.startsWith("json=") ? call.body.substring(5) : call.body;
            JsonArray list = new JsonArray();
            for (JsonElement e : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("applist")) {
                JsonObject installed = e.getAsJsonObject();
                JsonObject app = byPackage(data, installed.get("packageName").getAsString());
                // only a catalogue version above the installed one is an update
                if (app != null && app.get("versionCode").getAsInt() > installed.get("versionCode").getAsInt()) {
                    list.add(DetailRoutes.info(call.base, app));
                }
            }
            JsonObject d = new JsonObject();
            d.add("appList", list);
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/beeStoreUser/client/giftPointByActiveWidget", (call, data) -> {
            JsonObject user = UserRoutes.user(call, data);
            JsonObject app = DetailRoutes.find(data, call.param("widgetId", ""));
            if (app != null) UserRoutes.opened(data, call.param("deviceId", ""), app.get("packageName"));
            if (user == null || app == null || !app.has("points")) return StoreServer.fail("no points for this app");
            if (!user.has("rewardedApps")) user.add("rewardedApps", new JsonArray());
            JsonArray rewarded = user.getAsJsonArray("rewardedApps");
            if (rewarded.contains(app.get("id"))) return StoreServer.fail("points already gained");
            rewarded.add(app.get("id"));
            int points = app.getAsJsonArray("points").get(0).getAsInt();
            user.addProperty("userPoint", user.get("userPoint").getAsInt() + points);
            JsonObject o = StoreServer.ok();
            o.addProperty("msg", "+" + points + " points for " + app.get("name").getAsString());
            o.add("userPoint", user.get("userPoint"));
            o.add("userName", user.get("userName"));
            return o;
        });
    }

    static JsonObject byPackage(JsonObject data, String packageName) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("packageName").getAsString().equals(packageName)) return e.getAsJsonObject();
        }
        return null;
    }

}
