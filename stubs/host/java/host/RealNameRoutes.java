/*
 * The backend stand-in's real-name path: it takes a logged-in user's name and ID number, checks
 * their form (an ID number's birth date and check digit), and keeps per user the real-name status,
 * the age computed from the birth date and the addiction flag (under 18), which the login answer
 * reports too.
 */
package host;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;

public final class RealNameRoutes {

    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /** The verified users' ages by user id. */
    private static final Map<String, Integer> ages = new HashMap<>();

    private RealNameRoutes() {
    }

    static void register() {
        Backend.route("/v3/real_name_authentication.do", params -> {
            String token = params.get("ghwToken");
            String name = params.get("realName");
            String idCard = params.get("idCard");
            if (token == null || name == null || idCard == null || params.get("osign") == null) {
                return Backend.answer(400, "Parameters error");
            }
            UserRoutes.User user = null;
            synchronized (UserRoutes.users) {
                for (UserRoutes.User u : UserRoutes.users.values()) {
                    if (token.equals(u.token) && u.platform.equals(params.get("platform"))) user = u;
                }
            }
            if (user == null) return Backend.answer(4014, "Token invalid");
            LocalDate birth = birthDate(idCard);
            if (!name.matches("[\\u4E00-\\u9FBF]{2,15}") || birth == null) {
                return Backend.answer(400, "Name and ID number do not match");
            }
            synchronized (ages) {
                ages.put(user.userId, Period.between(birth, LocalDate.now()).getYears());
            }
            JsonObject json = Backend.answer(200, "success");
            report(user.userId, json);
            return json;
        });
    }

    static void reset() {
        synchronized (ages) {
            ages.clear();
        }
    }

    /** Adds the user's real-name status (1 verified, 0 not), age (-1 unknown) and addiction flag. */
    static void report(String userId, JsonObject json) {
        Integer age;
        synchronized (ages) {
            age = ages.get(userId);
        }
        json.addProperty("userRealNameStatus", age == null ? 0 : 1);
        json.addProperty("age", age == null ? -1 : age);
        json.addProperty("gameAddiction", age != null && age < 18 ? 1 : 0);
    }

    /** The birth date of a well-formed ID number (18 characters with check digit, or 15 digits), else null. */
    private static LocalDate birthDate(String idCard) {
        String date;
        if (idCard.matches("\\d{15}")) {
            date = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[\\dXx]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            }
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) return null;
            date = idCard.substring(6, 14);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, BIRTH);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }
}
