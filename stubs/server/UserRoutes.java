/*
 * Stand-in for the store's backend server: the user endpoints. QR login (loginInfo, the page a phone
 * opens to confirm, which asks the push stand-in to deliver {"token":…} with pushType 1000), device
 * login/logout and session checks, the daily sign-in gift, the points lottery (eight prizes, weighted
 * draw, cost deducted, win log) and the guess game. Users are the "users" entries of data.json
 * (token, uid, userName, userPoint); the rest of the set-up lies under "userCenter".
 * The push stand-in's HTTP port comes from the system property push.httpPort (as for the client).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class UserRoutes {

    private static final String USER = "/beeStoreUser/client/";
    private static final String LOTTERY = "/lottery/api/tv/";
    private static final String GUESS = "/activityApi/api/v1/";

    /** uuid of each TV that shows a login code; deviceId → token of each logged-in TV. */
    private static final Map<String, Boolean> pending = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static final Random random = new Random();

    static void register(StoreServer s) {
        s.route(USER + "loginInfo.action", (call, data) -> {
            String uuid = call.param("uuid", "");
            if (uuid.isEmpty()) return StoreServer.fail("no uuid");
            synchronized (pending) { pending.put(uuid, true); }
            JsonObject o = StoreServer.ok();
            o.addProperty("weiXinLink", call.base + "/beeStoreUser/phone/confirmLogin?uuid=" + uuid);
            o.add("weiXinTimeOut", center(data).get("qrTimeout"));
            return o;
        });
        // what the phone opens after scanning: a user (uid, else the first) logs that TV in by push
        s.route("/beeStoreUser/phone/confirmLogin", (call, data) -> {
            String uuid = call.param("uuid", "");
            synchronized (pending) {
                if (pending.remove(uuid) == null) return StoreServer.fail("no login code for this TV");
            }
            JsonObject user = null;
            for (JsonElement e : data.getAsJsonArray("users")) {
                if (user == null || e.getAsJsonObject().get("uid").getAsString().equals(call.param("uid", ""))) {
                    user = e.getAsJsonObject();
                }
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            user.addProperty("token", token);
            String content = URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8");
            URL push = new URL("http://127.0.0.1:" + Integer.getInteger("push.httpPort", 5280)
                    + "/push/send?pushType=1000&deviceId=" + md5(uuid) + "&content=" + content);
            try (InputStream in = push.openStream()) {
                JsonObject o = StoreServer.ok();
                o.addProperty("push", new String(StoreServer.readAll(in), "UTF-8"));
                return o;
            }
        });
        s.route(USER + "deviceLogin", (call, data) -> {
            JsonObject user = user(call, data);
            if (user == null) return StoreServer.fail("invalid token");
            synchronized (devices) { devices.put(call.param("deviceId", ""), call.param("token", "")); }
            JsonObject o = StoreServer.ok();
            for (String k : new String[]{"uid", "userName", "avatar", "loginType", "userPoint"}) o.add(k, user.get(k));
            return StoreServer.absolute(o, call.base);
        });
        s.route(USER + "deviceLogout", (call, data) -> {
            JsonObject user = user(call, data);
            if (user == null) return StoreServer.fail("invalid token");
            user.addProperty("token", UUID.randomUUID().toString());
            synchronized (devices) { devices.remove(call.param("deviceId", "")); }
            return StoreServer.ok();
        });
        s.route(USER + "queryUserState", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.addProperty("userStatus", user(call, data) != null ? 0 : 2);
            return o;
        });
        s.route(USER + "syncUserLogoutState", (call, data) -> {
            String token;
            synchronized (devices) { token = devices.get(call.param("deviceId", "")); }
            return token != null && byToken(data, token) != null ? StoreServer.ok() : StoreServer.fail("not logged in");
        });
        s.route(USER + "getSignStatus", (call, data) -> {
            JsonObject user = user(call, data);
            if (user == null) return StoreServer.fail("invalid token");
            JsonObject o = StoreServer.ok();
            o.addProperty("signStatus", signedToday(user) ? 1 : 0);
            return o;
        });
        // the sign-in gift: once per user and day
        s.route(USER + "giftPointBySign", (call, data) -> {
            JsonObject user = user(call, data);
            if (user == null) return StoreServer.fail("invalid token");
            if (signedToday(user)) return StoreServer.fail("already signed in today");
            int gift = center(data).get("signPoint").getAsInt();
            user.addProperty("signDate", LocalDate.now().toString());
            JsonObject o = StoreServer.ok();
            o.addProperty("msg", "Signed in: +" + gift + " points");
            o.addProperty("userPoint", addPoints(user, gift));
            o.add("userName", user.get("userName"));
            return o;
        });

        s.route(LOTTERY + "listPrize", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.add("activity", StoreServer.absolute(lottery(data), call.base));
            return o;
        });
        // the apps opened on this device (reported by giftPointByActiveWidget), which may claim their points:
        // those that this device was not yet rewarded for
        s.route(LOTTERY + "listActiveAppHistory", (call, data) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : log(data, "activeApps")) {
                JsonObject r = e.getAsJsonObject();
                boolean rewarded = false;
                for (JsonElement g : log(data, "rewardedApps")) {
                    JsonObject w = g.getAsJsonObject();
                    rewarded |= w.get("deviceId").equals(r.get("deviceId")) && w.get("packageName").equals(r.get("packageName"));
                }
                if (r.get("deviceId").getAsString().equals(call.param("deviceId", "")) && !rewarded) {
                    JsonObject p = new JsonObject();
                    p.add("packageName", r.get("packageName"));
                    list.add(p);
                }
            }
            JsonObject o = StoreServer.ok();
            o.add("appInfoList", list);
            return o;
        });
        // the points (beeCoin) an app earns once per user in the lottery
        s.route(LOTTERY + "uploadActiveApp", (call, data) -> {
            JsonObject user = user(call, data);
            String pkg = call.param("packageName", "");
            JsonObject app = ManageRoutes.byPackage(data, pkg);
            if (user == null || app == null || !app.has("beeCoin")) return StoreServer.fail("no points for this app");
            for (JsonElement e : log(data, "rewardedApps")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("uid").equals(user.get("uid")) && r.get("packageName").getAsString().equals(pkg)) {
                    return StoreServer.fail("points already gained");
                }
            }
            JsonObject r = new JsonObject();
            r.add("uid", user.get("uid"));
            r.addProperty("deviceId", call.param("deviceId", ""));
            r.addProperty("packageName", pkg);
            log(data, "rewardedApps").add(r);
            JsonObject o = StoreServer.ok();
            o.addProperty("point", addPoints(user, app.get("beeCoin").getAsInt()));
            return o;
        });
        // a draw: refused below the cost; else the cost is taken and one of the eight prizes in stock
        // is chosen by weight
        s.route(LOTTERY + "drawLottery", (call, data) -> {
            JsonObject user = user(call, data);
            JsonObject activity = lottery(data);
            if (user == null) return StoreServer.fail("invalid token");
            int cost = activity.get("costPoint").getAsInt();
            if (user.get("userPoint").getAsInt() < cost) return StoreServer.fail("not enough points");
            addPoints(user, -cost);
            int total = 0;
            for (JsonElement e : activity.getAsJsonArray("prizeList")) total += weight(e.getAsJsonObject());
            int pick = random.nextInt(total);
            JsonObject prize = null;
            for (JsonElement e : activity.getAsJsonArray("prizeList")) {
                prize = e.getAsJsonObject();
                pick -= weight(prize);
                if (pick < 0) break;
            }
            if (prize.has("stock")) prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
            if (prize.get("type").getAsInt() == 3) addPoints(user, prize.get("point").getAsInt());
            if (prize.get("type").getAsInt() != 0) {
                JsonObject win = new JsonObject();
                win.add("uid", user.get("uid"));
                win.add("nickName", user.get("userName"));
                win.add("prizeName", prize.get("name"));
                win.addProperty("createTime", System.currentTimeMillis());
                win.add("floatImg", prize.get("floatImg"));
                win.add("description", prize.get("description"));
                log(data, "wins").add(win);
            }
            JsonObject o = StoreServer.ok();
            o.add("prize", StoreServer.absolute(prize, call.base));
            o.add("userPoint", user.get("userPoint"));
            return o;
        });
        s.route(LOTTERY + "listUserLog", (call, data) -> wins(data, null, call.base));
        s.route(LOTTERY + "listUserHistory", (call, data) -> {
            JsonObject user = user(call, data);
            return user == null ? StoreServer.fail("invalid token") : wins(data, user.get("uid"), call.base);
        });

        // the guess game: the games with this user's earlier picks, and the upload of new picks
        s.route(GUESS + "requestGuessActivity", (call, data) -> {
            JsonObject guess = center(data).getAsJsonObject("guess");
            JsonObject user = byToken(data, call.headers.getOrDefault("token", ""));
            JsonArray games = new JsonArray();
            for (JsonElement e : guess.getAsJsonArray("games")) {
                JsonObject g = StoreServer.absolute(e, call.base).getAsJsonObject();
                if (user != null && user.has("guesses") && user.getAsJsonObject("guesses").has(g.get("gameId").getAsString())) {
                    g.add("defaultOptionId", user.getAsJsonObject("guesses").get(g.get("gameId").getAsString()));
                }
                games.add(g);
            }
            JsonObject o = StoreServer.ok();
            o.add("activityList", games);
            o.add("background", StoreServer.absolute(guess.get("background"), call.base));
            o.add("activityType", guess.get("activityType"));
            return o;
        });
        s.route(GUESS + "uploadGuessResult", (call, data) -> {
            JsonObject user = byToken(data, call.headers.getOrDefault("token", ""));
            if (user == null) return StoreServer.fail("invalid token");
            StoreServer.parseQuery(call.body, call.params);
            String[] games = call.param("activityId", "").split(",");
            String[] picks = call.param("result", "").split(",");
            if (!user.has("guesses")) user.add("guesses", new JsonObject());
            JsonObject guesses = user.getAsJsonObject("guesses");
            for (int i = 0; i < games.length && i < picks.length; i++) {
                if (guesses.has(games[i])) return StoreServer.fail("already committed");
                guesses.addProperty(games[i], picks[i]);
            }
            return StoreServer.ok();
        });
        s.route(GUESS + "requestBackground.action", (call, data) -> {
            JsonObject o = StoreServer.ok();
            o.add("value", StoreServer.absolute(center(data).getAsJsonObject("guess").get("resultPic"), call.base));
            return o;
        });
    }

    private static JsonObject center(JsonObject data) {
        return data.getAsJsonObject("userCenter");
    }

    private static JsonObject lottery(JsonObject data) {
        return center(data).getAsJsonObject("lottery");
    }

    /** An app opened on a device: kept once for listActiveAppHistory. */
    static void opened(JsonObject data, String deviceId, JsonElement packageName) {
        JsonObject r = new JsonObject();
        r.addProperty("deviceId", deviceId);
        r.add("packageName", packageName);
        if (!log(data, "activeApps").contains(r)) log(data, "activeApps").add(r);
    }

    /** A run-time list kept under userCenter (wins, apps opened, apps rewarded in the lottery). */
    private static JsonArray log(JsonObject data, String key) {
        if (!center(data).has(key)) center(data).add(key, new JsonArray());
        return center(data).getAsJsonArray(key);
    }

    private static JsonObject wins(JsonObject data, JsonElement uid, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : log(data, "wins")) {
            if (uid == null || e.getAsJsonObject().get("uid").equals(uid)) list.add(StoreServer.absolute(e, base));
        }
        JsonObject o = StoreServer.ok();
        o.add("userLogList", list);
        return o;
    }

    private static int weight(JsonObject prize) {
        return prize.has("stock") && prize.get("stock").getAsInt() <= 0 ? 0 : prize.get("weight").getAsInt();
    }

    private static int addPoints(JsonObject user, int points) {
        int balance = user.get("userPoint").getAsInt() + points;
        user.addProperty("userPoint", balance);
        return balance;
    }

    private static boolean signedToday(JsonObject user) {
        return user.has("signDate") && user.get("signDate").getAsString().equals(LocalDate.now().toString());
    }

    static JsonObject user(StoreServer.Call call, JsonObject data) {
        return byToken(data, call.param("token", ""));
    }

    private static JsonObject byToken(JsonObject data, String token) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token) && !token.isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    /** The id the push stand-in knows a TV by: MD5 of its uuid, lower-case hex. */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

}
