/*
 * Stand-in for the store's backend server: the feedback screen's contact info.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class FeedbackRoutes {

    static void register(StoreServer s) {
        s.route("/welrevioUI/api/getContactInfoForClient", (call, data) -> {
            JsonObject o = StoreServer.ok();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("contact").entrySet()) {
                o.add(e.getKey(), StoreServer.absolute(e.getValue(), call.base));
            }
            return o;
        });
    }
}
