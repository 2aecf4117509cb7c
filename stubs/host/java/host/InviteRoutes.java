/*
 * The backend stand-in's invite-reward paths: an invite record (kept by its request id, with the
 * inviter and the invitees), the install reward (granted only when every invite id it names was
 * recorded) and event rewards.
 */
package host;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InviteRoutes {

    /** The recorded invites by request id: the create request's parameters. */
    private static final Map<String, Map<String, String>> invites = new ConcurrentHashMap<>();

    private InviteRoutes() {
    }

    static void register() {
        Backend.route("/v2/create_invite.do", params -> {
            if (UserRoutes.missing(params, "appId", "userId", "serverId", "gameUserId", "requestId", "platform", "osign")) {
                return Backend.answer(400, "Parameters error");
            }
            if (UserRoutes.missing(params, "inviteeIds")) return Backend.answer(400, "No invitees");
            invites.put(params.get("requestId"), params);
            return Backend.answer(200, "success");
        });
        Backend.route("/v2/invite_install.do", params -> {
            if (UserRoutes.missing(params, "appId", "inviteeUserId", "platform", "accessToken", "inviteIds", "osign")) {
                return Backend.answer(400, "Parameters error");
            }
            for (String id : params.get("inviteIds").split(",")) {
                if (!invites.containsKey(id)) return Backend.answer(400, "Unknown invite " + id);
            }
            return Backend.answer(200, "success");
        });
        Backend.route("/v2/invite_reward.do", params -> {
            if (UserRoutes.missing(params, "appId", "inviteeUserId", "platform", "eventName", "osign")) {
                return Backend.answer(400, "Parameters error");
            }
            return Backend.answer(200, "success");
        });
    }

    static void reset() {
        invites.clear();
    }
}
