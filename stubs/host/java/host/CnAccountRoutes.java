/*
 * The backend stand-in's mobile account paths (the SDK's CN account screens): SMS codes, kept one
 * per mobile number and printed (no SMS is sent), sign-in with a mobile and its code (a new mobile
 * makes a new WINGA user) or its password, password change, fast sign-in with a token, binding a
 * mobile to the logged-in user, and the list of a user's accounts. Users and tokens are
 * UserRoutes'.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class CnAccountRoutes {

    /** The last code sent to each mobile. */
    private static final Map<String, String> codes = new HashMap<>();
    /** Accounts bound to each user id (besides the user's own), as bind_list gives them. */
    static final Map<String, List<JsonObject>> bound = new HashMap<>();
    private static final Random random = new Random();

    private CnAccountRoutes() {
    }

    static void register() {
        Backend.route("/v3/send_validate_code.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "mobile", "sendType", "osign")) return Backend.answer(400, "Parameters error");
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (UserRoutes.users) {
                codes.put(params.get("mobile"), code);
            }
            System.out.println("Backend SMS code " + code + " to " + params.get("mobile"));
            return Backend.answer(200, "success");
        });
        Backend.route("/v2/validate_code.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "mobile", "validateCode", "osign")) return Backend.answer(400, "Parameters error");
            return codeOk(params) ? Backend.answer(200, "success") : wrongCode();
        });
        Backend.route("/v5/sign_in.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "userName", "osign")) return Backend.answer(400, "Parameters error");
            synchronized (UserRoutes.users) {
                UserRoutes.User user = byMobile(params.get("userName"));
                if (!UserRoutes.missing(params, "validateCode")) {
                    if (!codeOk(params.get("userName"), params.get("validateCode"))) return wrongCode();
                    if (user == null) {
                        user = new UserRoutes.User(String.valueOf(10001 + UserRoutes.users.size()), "WINGA", params.get("userName"));
                        user.mobile = user.puserId;
                        UserRoutes.users.put(user.userId, user);
                        return signedIn(user, true);
                    }
                } else if (user == null || user.password == null || !user.password.equals(params.get("password"))) {
                    return Backend.answer(4036, "User name or password error");
                }
                return signedIn(user, false);
            }
        });
        Backend.route("/v3/fast_sign_in.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "ghwToken", "osign")) return Backend.answer(400, "Parameters error");
            synchronized (UserRoutes.users) {
                for (UserRoutes.User user : UserRoutes.users.values()) {
                    if (params.get("ghwToken").equals(user.token)) return signedIn(user, false);
                }
            }
            return Backend.answer(4014, "Token invalid");
        });
        Backend.route("/v4/update_pwd.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "mobile", "password", "validateCode", "osign")) return Backend.answer(400, "Parameters error");
            synchronized (UserRoutes.users) {
                if (!codeOk(params)) return wrongCode();
                UserRoutes.User user = byMobile(params.get("mobile"));
                if (user == null) return Backend.answer(4034, "Mobile not registered");
                user.password = params.get("password");
                return signedIn(user, false);
            }
        });
        Backend.route("/v4/bind_wa_account.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "userId", "mobile", "validateCode", "osign")) return Backend.answer(400, "Parameters error");
            synchronized (UserRoutes.users) {
                UserRoutes.User user = UserRoutes.users.get(params.get("userId"));
                if (user == null) return Backend.answer(4014, "Token invalid");
                if (!codeOk(params)) return wrongCode();
                if (byMobile(params.get("mobile")) != null) return Backend.answer(4031, "Mobile registered");
                user.mobile = params.get("mobile");
                if (!UserRoutes.missing(params, "password")) user.password = params.get("password");
                bind(user.userId, "WINGA", user.mobile, user.mobile);
            }
            return Backend.answer(200, "success");
        });
        Backend.route("/v3/bind_list.do", params -> {
            if (UserRoutes.missing(params, "appId", "clientId", "userId", "ghwToken", "osign")) return Backend.answer(400, "Parameters error");
            UserRoutes.User user = UserRoutes.find(params.get("userId"), params.get("ghwToken"));
            if (user == null) return Backend.answer(4014, "Token invalid");
            JsonArray data = new JsonArray();
            synchronized (UserRoutes.users) {
                data.add(account(user.platform, user.puserId, "WINGA".equals(user.platform) ? user.mobile : ""));
                for (JsonObject account : bound.getOrDefault(user.userId, new ArrayList<>())) data.add(account);
            }
            JsonObject json = Backend.answer(200, "success");
            json.add("data", data);
            return json;
        });
    }

    static void reset() {
        synchronized (UserRoutes.users) {
            codes.clear();
            bound.clear();
        }
    }

    /** The last SMS code sent to this mobile, or null. */
    public static String code(String mobile) {
        synchronized (UserRoutes.users) {
            return codes.get(mobile);
        }
    }

    /** Binds an account (platform, its user id, its mobile) to the user. */
    public static void bind(String userId, String platform, String puserId, String mobile) {
        synchronized (UserRoutes.users) {
            bound.computeIfAbsent(userId, k -> new ArrayList<>()).add(account(platform, puserId, mobile));
        }
    }

    private static JsonObject account(String platform, String puserId, String mobile) {
        JsonObject account = new JsonObject();
        account.addProperty("platform", platform);
        account.addProperty("puserId", puserId);
        account.addProperty("mobile", mobile == null ? "" : mobile);
        return account;
    }

    private static UserRoutes.User byMobile(String mobile) {
        for (UserRoutes.User user : UserRoutes.users.values()) {
            if (mobile.equals(user.mobile)) return user;
        }
        return null;
    }

    private static boolean codeOk(Map<String, String> params) {
        return codeOk(params.get("mobile"), params.get("validateCode"));
    }

    private static boolean codeOk(String mobile, String code) {
        synchronized (UserRoutes.users) {
            return code != null && code.equals(codes.get(mobile));
        }
    }

    private static JsonObject wrongCode() {
        return Backend.answer(4032, "Validate code error");
    }

    /** UserRoutes' login answer, with a fresh token. */
    private static JsonObject signedIn(UserRoutes.User user, boolean first) {
        user.token = UserRoutes.newToken();
        return UserRoutes.loginAnswer(user, first);
    }
}
