/*
 * Stand-in for the store's backend server: the device info upload of remote install over the LAN
 * (uploadDeviceInfo records the TV's LAN address). The app lookup of a pushed app id is
 * obtainAppInfo, served with the detail page's endpoints.
 */
package server;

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
    }
}
