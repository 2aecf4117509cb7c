/*
 * The backend stand-in's start-up paths: online parameters (from backend/data.json, section
 * "onlineParameters"), the first-launch campaign report, crash reports and the tracking endpoint,
 * which keeps every event it gets.
 */
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class CoreRoutes {

    /** Each tracked event as the SDK posted it. */
    public static final List<JsonObject> events = new ArrayList<>();

    private CoreRoutes() {
    }

    static void register() {
        Backend.route("/v2/config/client.do", params -> {
            JsonObject json = Backend.answer(200, "success");
            for (String key : Backend.data("onlineParameters").keySet()) {
                json.add(key, Backend.data("onlineParameters").get(key));
            }
            return json;
        });
        Backend.route("/v2/event/install/first_launch.do", params -> Backend.answer(200, "success"));
        Backend.route("/v1/crash_report.do", params -> {
            JsonObject json = new JsonObject();
            json.addProperty("code", params.containsKey("exceptionInfo") ? 200 : 400);
            json.addProperty("message", params.containsKey("exceptionInfo") ? "success" : "No exception info");
            return json;
        });
        Backend.route("/track/v3.do", params -> {
            synchronized (events) {
                events.add(JsonParser.parseString(params.get("_body")).getAsJsonObject());
            }
            return Backend.answer(200, "success");
        });
    }

    static void reset() {
        synchronized (events) {
            events.clear();
        }
    }

    /** The events received with this name, oldest first. */
    public static List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (events) {
            for (JsonObject event : events) {
                if (name.equals(event.get("event").getAsString())) found.add(event);
            }
        }
        return found;
    }
}
