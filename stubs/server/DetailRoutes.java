/*
 * Stand-in for the store's backend server: app detail, album (topic) app lists, history versions
 * and the APK files (obtainAppInfo, obtainAlbumDetail, listHistoryVersion, /files/<pkg>_<versionCode>.apk).
 * Each APK is built from the app's data; its apkSize and apkMd5 are those of the served bytes, and
 * a Range request gets the rest of the file (206).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class DetailRoutes {

    static void register(StoreServer s) {
        s.route("/appstore/api/obtainAppInfo", (call, data) -> {
            JsonObject app = find(data, call.param("appid", ""));
            if (app == null) return StoreServer.fail("no such app");
            JsonObject version = new JsonObject();
            version.add("versionName", app.get("versionName"));
            version.addProperty("versionCode", app.get("versionCode").getAsString());
            version.addProperty("updateTime", millis(app.get("updateTime").getAsString()));
            version.addProperty("apkSize", String.valueOf(apk(app).length));
            version.addProperty("apkUrl", apkUrl(call.base, app));
            version.addProperty("developer", app.has("developer") ? app.get("developer").getAsString() : "");
            JsonArray related = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject other = e.getAsJsonObject();
                if (other != app && other.get("category").equals(app.get("category"))) related.add(info(call.base, other));
            }
            JsonObject d = new JsonObject();
            d.add("app", info(call.base, app));
            d.add("appversion", version);
            d.add("relativeApps", related);
            d.add("summary", app.has("description") ? app.get("description") : app.get("shortDesc"));
            d.add("developer", version.get("developer"));
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/appstore/api/obtainAlbumDetail", (call, data) -> {
            JsonObject album = data.getAsJsonObject("albums").getAsJsonObject(call.param("albumid", ""));
            if (album == null) return StoreServer.fail("no such album");
            JsonArray list = new JsonArray();
            for (JsonElement id : album.getAsJsonArray("apps")) list.add(info(call.base, find(data, id.getAsString())));
            JsonObject d = new JsonObject();
            d.add("appList", list);
            if (album.has("backimage")) d.addProperty("backimage", call.base + album.get("backimage").getAsString());
            JsonObject o = StoreServer.ok();
            o.add("data", d);
            return o;
        });
        s.route("/appstore/api/bee/listHistoryVersion", (call, data) -> {
            JsonObject app = find(data, call.param("appid", ""));
            if (app == null) return StoreServer.fail("no such app");
            int below = Integer.parseInt(call.param("appVersionCode", "" + Integer.MAX_VALUE));
            JsonArray list = new JsonArray();
            if (app.has("history")) {
                for (JsonElement e : app.getAsJsonArray("history")) {  // newest first in the data
                    JsonObject old = app.deepCopy();
                    for (java.util.Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                        old.add(x.getKey(), x.getValue());
                    }
                    if (old.get("versionCode").getAsInt() < below) list.add(info(call.base, old));
                }
            }
            JsonObject o = StoreServer.ok();
            o.add("data", list);
            return o;
        });
        s.route("/files/*", (call, data) -> (HttpHandler) ex -> {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] bytes = null;
            for (JsonElement e : data.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (fileName(app).equals(name)) bytes = apk(app);
                if (app.has("history")) {
                    for (JsonElement h : app.getAsJsonArray("history")) {
                        JsonObject old = app.deepCopy();
                        old.add("versionCode", h.getAsJsonObject().get("versionCode"));
                        if (fileName(old).equals(name)) bytes = apk(old);
                    }
                }
            }
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            if (from >= bytes.length && from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            ex.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
            OutputStream out = ex.getResponseBody();
            out.write(bytes, from, bytes.length - from);
            out.close();
        });
    }

    /** An app as the client reads it: pictures absolute, APK link, size and MD5 of the served file. */
    static JsonObject info(String base, JsonObject app) throws Exception {
        JsonObject o = StoreServer.absolute(app, base).getAsJsonObject();
        for (String local : new String[]{"history", "category", "tags", "points", "pointStatus"}) o.remove(local);
        o.addProperty("appid", app.get("id").getAsString());
        o.addProperty("apkUrl", apkUrl(base, app));
        byte[] bytes = apk(app);
        o.addProperty("apkSize", bytes.length);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
        o.addProperty("apkMd5", md5.toString());
        if (o.has("updateTime")) o.addProperty("updateTime", o.get("updateTime").getAsString());
        return o;
    }

    private static String fileName(JsonObject app) {
        return app.get("packageName").getAsString() + "_" + app.get("versionCode").getAsInt() + ".apk";
    }

    private static String apkUrl(String base, JsonObject app) {
        return base + "/files/" + fileName(app);
    }

    /** The APK of one version: a zip whose manifest entry names the package and version, padded to a few hundred KB. */
    static byte[] apk(JsonObject app) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.txt");
            manifest.setTime(0);  // fixed times keep the bytes, and so the MD5, the same on every call
            zip.putNextEntry(manifest);
            zip.write(("package=" + app.get("packageName").getAsString() + "\nversionCode="
                    + app.get("versionCode").getAsInt() + "\n").getBytes(StandardCharsets.UTF_8));
            ZipEntry filler = new ZipEntry("assets/data.bin");
            filler.setMethod(ZipEntry.STORED);
            filler.setTime(0);
            byte[] pad = new byte[300 * 1024 + app.get("versionCode").getAsInt()];
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(pad);
            filler.setSize(pad.length);
            filler.setCrc(crc.getValue());
            zip.putNextEntry(filler);
            zip.write(pad);
        }
        return bytes.toByteArray();
    }

    private static long millis(String day) {
        return LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }


    static JsonObject find(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
