/*
 * The backend stand-in's sign-in paths: the login ways (backend/data.json, section "loginWays"),
 * the login itself, which keeps its users in memory (one per platform and platform user id; a
 * guest's platform user id is its device's client id; an account bound to a user signs in to
 * that user) with a fresh token each login, and the token refresh, which also renews a token a
 * test's call made expire.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class UserRoutes {

    /** A user the server knows, with the token of its last login. */
    public static final class User {
        public final String userId;
        public final String platform;
        public final String puserId;
        public String token;
        /** The mobile bound to the user and its password (MD5), if any (CnAccountRoutes). */
        public String mobile;
        public String password;
        /** The token expired (expire()): paths that check it answer 4014 until a refresh. */
        boolean expired;

        User(String userId, String platform, String puserId) {
            this.userId = userId;
            this.platform = platform;
            this.puserId = puserId;
        }
    }

    /** The users by their user id. */
    public static final Map<String, User> users = new LinkedHashMap<>();

    private UserRoutes() {
    }

    static void register() {
        Backend.route("/v4/login_way.do", params -> {
            if (missing(params, "appId", "clientId", "osign")) return Backend.answer(400, "Parameters error");
            JsonArray ways = Backend.data("loginWays").getAsJsonArray("data");
            JsonObject json = Backend.answer(200, "success");
            json.addProperty("size", ways.size());
            json.add("data", ways);
            return json;
        });
        Backend.route("/v12/init.do", UserRoutes::login);
        Backend.route("/v3/refresh_token.do", params -> {
            if (missing(params, "appId", "clientId", "userId", "ghwToken", "osign")) return Backend.answer(400, "Parameters error");
            JsonObject json = Backend.answer(200, "success");
            synchronized (users) {
                User user = users.get(params.get("userId"));
                if (user == null || !user.token.equals(params.get("ghwToken"))) return Backend.answer(4014, "Token invalid");
                user.expired = false;
                json.addProperty("ghwToken", user.token = newToken());
            }
            return json;
        });
    }

    static void reset() {
        synchronized (users) {
            users.clear();
        }
    }

    /** The user with this id and token, or null. */
    public static User find(String userId, String token) {
        synchronized (users) {
            User user = users.get(userId);
            return user != null && !user.expired && user.token.equals(token) ? user : null;
        }
    }

    /** Makes the user's token expire, as the service's do after a while. */
    public static void expire(String userId) {
        synchronized (users) {
            users.get(userId).expired = true;
        }
    }

    private static JsonObject login(Map<String, String> params) {
        String platform = params.get("platform");
        boolean guest = "GUEST".equals(platform);
        if (missing(params, "appId", "clientId", "platform", "osign")
                || (!guest && missing(params, "puserId", "accessToken"))) {
            return Backend.answer(400, "Parameters error");
        }
        boolean first = false;
        User user;
        synchronized (users) {
            if (!missing(params, "userId", "ghwToken")) {
                user = find(params.get("userId"), params.get("ghwToken"));
                if (user == null) return Backend.answer(4014, "Token invalid");
            } else {
                String puserId = guest ? params.get("clientId") : params.get("puserId");
                user = users.get(AccountRoutes.owner(platform, puserId));
                if (user == null) {
                    user = new User(String.valueOf(10001 + users.size()), platform, puserId);
                    users.put(user.userId, user);
                    first = true;
                }
            }
            user.token = newToken();
            user.expired = false;
        }
        JsonObject json = loginAnswer(user, first);
        json.addProperty("puserId", user.puserId);
        json.addProperty("isBindAccount", 0);
        return json;
    }

    /** The login answer the SDK reads: the user, the token, the first-login and mobile flags, the real-name status. */
    static JsonObject loginAnswer(User user, boolean first) {
        JsonObject json = Backend.answer(200, "success");
        json.addProperty("userId", user.userId);
        json.addProperty("token", user.token);
        json.addProperty("isFirstLogin", first ? 1 : 0);
        json.addProperty("isBindMobile", user.mobile == null ? 0 : 1);
        RealNameRoutes.report(user.userId, json);
        return json;
    }

    static boolean missing(Map<String, String> params, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) return true;
        }
        return false;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
