/*
 * The backend stand-in's user-center path: for a signed-in user it makes a WINGA account once
 * (a user name and an initial password, kept in memory) and answers them with the fixed texts of
 * backend/data.json's "userCenter" section. The password goes out as AES/CBC/PKCS5 Base64 text,
 * key = MD5 of the user id, IV 16 zero bytes.
 */
package host;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UserCenterRoutes {

    /** The WINGA account of each user id: {user name, initial password}. */
    public static final Map<String, String[]> accounts = new ConcurrentHashMap<>();

    private UserCenterRoutes() {
    }

    static void register() {
        Backend.route("/v2/game/create_winga_account.do", params -> {
            UserRoutes.User user = UserRoutes.find(params.get("userId"), params.get("ghwToken"));
            if (user == null) return Backend.answer(4014, "Token invalid");
            String[] account = accounts.computeIfAbsent(user.userId, id ->
                    new String[]{"rtx" + id, UUID.randomUUID().toString().substring(0, 8)});
            JsonObject json = Backend.answer(200, "success");
            json.addProperty("userName", account[0]);
            json.addProperty("initialPassword", encrypt(user.userId, account[1]));
            JsonObject texts = Backend.data("userCenter");
            for (String key : texts.keySet()) {
                json.add(key, texts.get(key));
            }
            return json;
        });
    }

    static void reset() {
        accounts.clear();
    }

    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
