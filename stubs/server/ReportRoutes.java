/*
 * Stand-in for the store's backend server: the report endpoints. The download/install log (each
 * accepted download counts on the app's downloadNum), the activation log (signed; a valid sign
 * activates the device) and the stat service's launch and interval stats. Every accepted report
 * is kept in RECEIVED, its path under "path". Also the key service's key host: a device's key is
 * the MD5 of key name and device id.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportRoutes {
    public static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    static void register(StoreServer s) {
        s.route("/appstore/api/bee/reportDownloadLog", (call, data) -> {
            JsonObject o = StoreServer.ok();
            JsonArray logs = new JsonParser().parse(call.param("json", "[]")).getAsJsonArray();
            o.addProperty("code", logs.size() == 0 ? 1 : 0);
            for (JsonElement e : logs) {
                JsonObject log = e.getAsJsonObject();
                JsonObject app = DetailRoutes.find(data, log.get("appid") == null ? "" : log.get("appid").getAsString());
                if (app == null) {
                    o.addProperty("code", 1);
                    continue;
                }
                String flag = log.get("flag").getAsString();
                if ("0".equals(flag) || "4".equals(flag)) {
                    synchronized (data) {
                        app.addProperty("downloadNum", app.get("downloadNum").getAsInt() + 1);
                    }
                }
                keep("/appstore/api/bee/reportDownloadLog", log);
            }
            return o;
        });
        s.route("/activationStat/api2.0/loginLog.action", (call, data) -> {
            String text = "appType." + call.param("appType", "") + ".deviceId." + call.param("deviceId", "")
                    + ".time." + call.param("time", "") + ".YOUR_SIGN_KEY";
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            JsonObject o = StoreServer.ok();
            boolean signed = String.format("%032x", new BigInteger(1, md5)).equals(call.param("sign", ""));
            o.addProperty("activation", signed ? 1 : 0);
            if (signed) keep("/activationStat/api2.0/loginLog.action", new JsonObject());
            return o;
        });
        s.route("/key/api/getKey", (call, data) -> {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((call.param("name", "") + ":"
                    + call.param("deviceId", "")).getBytes("UTF-8"));
            JsonObject o = StoreServer.ok();
            o.addProperty("key", String.format("%032x", new BigInteger(1, md5)));
            return o;
        });
        s.route("/stat/api/launchStat", (call, data) -> record(call, "/stat/api/launchStat"));
        s.route("/stat/api/intervalStat", (call, data) -> record(call, "/stat/api/intervalStat"));
    }

    /** A stat body is a JSON array of records; each is kept. */
    private static JsonObject record(StoreServer.Call call, String path) {
        for (JsonElement e : new JsonParser().parse(call.body).getAsJsonArray()) keep(path, e.getAsJsonObject());
        return StoreServer.ok();
    }

    private static void keep(String path, JsonObject report) {
        report.addProperty("path", path);
        RECEIVED.add(report);
    }

}
