/*
 * Stand-in for the store's backend server: self-upgrade (clientVersion.action, XML, and the APK),
 * the live channel list and the apps of its app category, the player apps of a video, and the network speed-test file.
 * Files are served with their exact Content-Length.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.security.MessageDigest;

class SettingsRoutes {

    static void register(StoreServer s) {
        // H1: the newest build of the package whose version code is above the caller's.
        s.route("/oms/download/clientVersion.action", (call, data) -> {
            int have = Integer.parseInt(call.param("verCode", "0"));
            JsonObject best = null;
            for (JsonElement e : data.getAsJsonArray("upgrade")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("pkgName").getAsString().equals(call.param("pkgName", ""))
                        && b.get("version").getAsInt() > have
                        && (best == null || b.get("version").getAsInt() > best.get("version").getAsInt())) {
                    best = b;
                }
            }
            if (best == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><status>1</status></info>";
            byte[] apk = upgradeApk(best);
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><status>0</status>");
            tag(x, "version", best.get("version").getAsString());
            tag(x, "versionName", best.get("versionName").getAsString());
            tag(x, "url", call.base + "/upgrade/" + upgradeName(best));
            tag(x, "level", best.get("level").getAsString());
            tag(x, "size", String.valueOf(apk.length));
            tag(x, "md5", md5(apk));
            tag(x, "time", best.get("time").getAsString());
            tag(x, "desc", best.get("desc").getAsString());
            return x.append("</info>").toString();
        });
        s.route("/upgrade/*", (call, data) -> (HttpHandler) ex -> {
            String name = ex.getRequestURI().getPath().substring("/upgrade/".length());
            for (JsonElement e : data.getAsJsonArray("upgrade")) {
                if (upgradeName(e.getAsJsonObject()).equals(name)) {
                    sendFile(ex, upgradeApk(e.getAsJsonObject()));
                    return;
                }
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // L1: categories and the channels, pictures made absolute.
        s.route("/fmlive/api/channel/listChannelAndType", (call, data) -> {
            JsonObject o = StoreServer.ok();
            JsonObject live = data.getAsJsonObject("live");
            o.add("tvclasslist", live.get("tvclasslist"));
            o.add("channellist", StoreServer.absolute(live.get("channellist"), call.base));
            o.addProperty("timestamp", System.currentTimeMillis());
            return o;
        });
        // L2: the apps of an app category's channels (appIds: app ids, comma-separated).
        s.route("/appstore/api/bee/getBatchAppInfo.action", (call, data) -> {
            JsonArray list = new JsonArray();
            for (String id : call.param("appIds", "").split(",")) {
                JsonObject app = DetailRoutes.find(data, id);
                if (app != null) list.add(DetailRoutes.info(call.base, app));
            }
            JsonObject d = new JsonObject();
            d.add("appList", list);
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        // F5: the player apps of one video.
        s.route("/sousou/api/requestPlayers", (call, data) -> {
            JsonObject o = StoreServer.ok();
            JsonArray list = new JsonArray();
            JsonObject videos = data.getAsJsonObject("players").getAsJsonObject("videos");
            JsonArray ids = videos.getAsJsonArray(call.param("videoId", ""));
            if (ids != null) {
                for (JsonElement id : ids) {
                    for (JsonElement p : data.getAsJsonObject("players").getAsJsonArray("apps")) {
                        if (p.getAsJsonObject().get("appId").getAsString().equals(id.getAsString())) {
                            list.add(StoreServer.absolute(p, call.base));
                        }
                    }
                }
            }
            o.add("list", list);
            return o;
        });
        // M4: the feedback screen's log upload, a multipart body whose "logfile" part is a zip.
        s.route("/appstore/api/report/uploadErrorLog", (call, data) -> {
            boolean zip = call.body.contains("name=\"logfile\"") && call.body.contains("PK");
            JsonObject o = zip ? StoreServer.ok() : new JsonObject();
            if (!zip) o.addProperty("status", 1);
            return o;
        });
        // The speed-test file: /speedtest/<bytes>.bin, that many bytes.
        s.route("/speedtest/*", (call, data) -> (HttpHandler) ex -> {
            String name = ex.getRequestURI().getPath().substring("/speedtest/".length());
            sendFile(ex, new byte[Integer.parseInt(name.replace(".bin", ""))]);
        });
    }

    private static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
    }

    private static String upgradeName(JsonObject build) {
        return build.get("pkgName").getAsString() + "_" + build.get("version").getAsInt() + ".apk";
    }

    /** The build's file: a small body named after the build, so its size and MD5 are its own. */
    private static byte[] upgradeApk(JsonObject build) {
        byte[] apk = new byte[64 * 1024];
        byte[] id = upgradeName(build).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(id, 0, apk, 0, id.length);
        return apk;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void sendFile(com.sun.net.httpserver.HttpExchange ex, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
