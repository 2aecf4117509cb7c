/*
 * The backend stand-in's push paths: the device token upload (it keeps the latest token of each
 * client), delivery receipts and notification opens (it keeps each, as received).
 */
package host;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {

    /** The latest push token of each client id. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The message ids whose delivery was confirmed, oldest first. */
    public static final List<String> receipts = new ArrayList<>();
    /** The message ids whose notification was opened, oldest first. */
    public static final List<String> opened = new ArrayList<>();

    private PushRoutes() {
    }

    static void register() {
        Backend.route("/v1/push_message/refresh_token.do", params -> {
            String token = params.get("accessToken");
            if (token == null || token.isEmpty()) return Backend.answer(400, "No token");
            tokens.put(params.get("clientId"), token);
            return Backend.answer(200, "success");
        });
        Backend.route("/v1/push_message/send_receipt.do", params -> keep(receipts, params));
        Backend.route("/v1/push_message/open_message_confirm.do", params -> keep(opened, params));
    }

    private static JsonObject keep(List<String> list, Map<String, String> params) {
        String msgId = params.get("msgId");
        if (msgId == null || msgId.isEmpty()) return Backend.answer(400, "No message id");
        synchronized (list) {
            list.add(msgId);
        }
        return Backend.answer(200, "success");
    }

    static void reset() {
        tokens.clear();
        synchronized (receipts) {
            receipts.clear();
        }
        synchronized (opened) {
            opened.clear();
        }
    }
}
