/*
 * The backend stand-in's account manager paths: binding a platform account to a user (refused
 * with 4018 when the account is another user's, own or bound), unbinding it, making a new account
 * (a new guest of the device) and the user ids of platform user ids. Users and tokens are
 * UserRoutes', the bound accounts CnAccountRoutes'.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wa.sdk.wa.SdkConstants;

import java.util.List;
import java.util.Map;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register() {
        Backend.route(SdkConstants.BIND_ACCOUNT_PATH, params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "userId", "platform", "accessToken", "puserId", "osign")) return Backend.answer(400, "Parameters error");
            synchronized (UserRoutes.users) {
                UserRoutes.User user = UserRoutes.users.get(params.get("userId"));
                if (user == null || user.expired) return Backend.answer(4014, "Token invalid");
                String owner = owner(params.get("platform"), params.get("puserId"));
                if (owner != null && !owner.equals(user.userId)) return Backend.answer(4018, "Account bound to another user");
                if (owner == null) CnAccountRoutes.bind(user.userId, params.get("platform"), params.get("puserId"), "");
            }
            JsonObject json = Backend.answer(200, "success");
            json.addProperty("puserId", params.get("puserId"));
            return json;
        });
        Backend.route("/v2/disbind.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "userId", "ghwToken", "platform", "pUserId", "osign")) return Backend.answer(400, "Parameters error");
            UserRoutes.User user = UserRoutes.find(params.get("userId"), params.get("ghwToken"));
            if (user == null) return Backend.answer(4014, "Token invalid");
            synchronized (UserRoutes.users) {
                List<JsonObject> accounts = CnAccountRoutes.bound.get(user.userId);
                if (accounts == null || !accounts.removeIf(a -> is(a, params.get("platform"), params.get("pUserId")))) {
                    return Backend.answer(400, "Account not bound");
                }
            }
            return Backend.answer(200, "success");
        });
        Backend.route("/v2/new_account.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "osign")) return Backend.answer(400, "Parameters error");
            if (!UserRoutes.missing(params, "userId") && UserRoutes.find(params.get("userId"), params.get("ghwToken")) == null) {
                return Backend.answer(4014, "Token invalid");
            }
            JsonObject json = Backend.answer(200, "success");
            synchronized (UserRoutes.users) {
                UserRoutes.User user = new UserRoutes.User(String.valueOf(10001 + UserRoutes.users.size()), "GUEST", params.get("clientId"));
                user.token = UserRoutes.newToken();
                UserRoutes.users.put(user.userId, user);
                json.addProperty("userId", user.userId);
                json.addProperty("token", user.token);
            }
            return json;
        });
        Backend.route("/v2/user_list.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "platform", "puserIds", "osign")) return Backend.answer(400, "Parameters error");
            JsonArray data = new JsonArray();
            for (String puserId : params.get("puserIds").split(",")) {
                String owner = owner(params.get("platform"), puserId);
                if (owner == null) continue;
                JsonObject user = new JsonObject();
                user.addProperty("puserId", puserId);
                user.addProperty("userId", owner);
                data.add(user);
            }
            JsonObject json = Backend.answer(200, "success");
            json.add("data", data);
            return json;
        });
    }

    /** The id of the user whose account this is, bound to it or its own (the latest such), or null. */
    static String owner(String platform, String puserId) {
        synchronized (UserRoutes.users) {
            for (Map.Entry<String, List<JsonObject>> entry : CnAccountRoutes.bound.entrySet()) {
                for (JsonObject account : entry.getValue()) {
                    if (is(account, platform, puserId)) return entry.getKey();
                }
            }
            String owner = null;
            for (UserRoutes.User user : UserRoutes.users.values()) {
                if (user.platform.equals(platform) && user.puserId.equals(puserId)) owner = user.userId;
            }
            return owner;
        }
    }

    private static boolean is(JsonObject account, String platform, String puserId) {
        return platform.equals(account.get("platform").getAsString()) && puserId.equals(account.get("puserId").getAsString());
    }
}
