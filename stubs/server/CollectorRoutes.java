/*
 * Stand-in for the data-report SDK's collector (part of the backend stand-in): takes the event
 * packs, base infos and boot infos that the SDK posts, keeps them, and answers ok.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorRoutes {
    /** Every report received, newest last, with its path under "path". */
    public static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    static void register(StoreServer s) {
        for (String path : new String[]{"/event", "/baseinfo", "/bootinfo"}) {
            s.route(path, (call, data) -> {
                JsonObject report = new JsonParser().parse(call.body).getAsJsonObject();
                report.addProperty("path", path);
                RECEIVED.add(report);
                return StoreServer.ok();
            });
        }
    }
}
