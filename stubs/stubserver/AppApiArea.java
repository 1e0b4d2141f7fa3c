/*
 * Routes for sign-in and the user account, all sharing the server's one Accounts. A code posted to
 * oauth2/token is exchanged once for a provider token. convert-token then turns that token into a
 * user and its bearer token. Later routes find the user by the Authorization header and answer 401
 * when none matches. The gift adds NEW_USER_GIFT coins once per user, and push ids and ad events
 * are kept in Accounts. Successful replies share ok's status/code/success/data shape.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Reply;

/**
 * The app API (ApiService's paths) and the sign-in token endpoint, over Accounts.
 */
public class AppApiArea {

    static final int NEW_USER_GIFT = 500;

    public static void register(StubServer s) {
        Accounts accounts = Accounts.of(s);

        // Sign-in: a code is good for one exchange, for a provider token that convert-token takes.
        s.route("POST", "oauth2/token", r -> {
            Map<String, String> form = r.form();
            String code = form.getOrDefault("code", "");
            if (!"authorization_code".equals(form.get("grant_type")) || code.isEmpty() || !accounts.usedCodes.add(code)) {
                return Reply.json(400, "{\"error\":\"invalid_grant\"}");
            }
            String token = "ya-" + UUID.randomUUID();
            accounts.socialTokens.add(token);
            return Reply.json(Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600));
        });

        s.route("POST", "v1/auth/convert-token", r -> {
            Map<String, String> form = r.form();
            if (!"convert_token".equals(form.get("grant_type"))) {
                return Reply.json(400, "{\"error\":\"unsupported_grant_type\"}");
            }
            Accounts.User user = accounts.convert(form.getOrDefault("token", ""), form.get("locale"),
                    Integer.parseInt(form.getOrDefault("motivateLevel", "0")));
            if (user == null) {
                return Reply.json(400, "{\"error\":\"invalid_grant\"}");
            }
            return Reply.json(Map.of("access_token", user.token, "token_type", "Bearer", "expires_in", 36000,
                    "refresh_token", "r-" + user.token, "scope", "read write"));
        });

        s.route("GET", "v1/active-user/", r -> {
            Accounts.User user = accounts.userByToken(r.header("Authorization"));
            if (user == null) {
                return Reply.json(401, "{\"detail\":\"not authenticated\"}");
            }
            synchronized (accounts) {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("id", user.id);
                account.put("coins", user.coins);
                account.put("todayCoins", accounts.todayCoins(user));
                account.put("motivateType", user.motivateType);
                account.put("newUserGiftAvailable", !user.giftReceived);
                account.put("locale", user.locale);
                return Reply.json(account);
            }
        });

        s.route("POST", "v1/active-user/gift/", r -> {
            Accounts.User user = accounts.userByToken(r.header("Authorization"));
            if (user == null) {
                return Reply.json(401, "{\"detail\":\"not authenticated\"}");
            }
            synchronized (accounts) {
                if (user.giftReceived) {
                    return Reply.json(400, "{\"status\":-1,\"code\":\"-1\",\"success\":false,\"message\":\"gift received\"}");
                }
                user.giftReceived = true;
                return ok(accounts.addCoins(user, NEW_USER_GIFT));
            }
        });

        s.route("POST", "v1/fcm-info/", r -> {
            Map<String, String> form = r.form();
            if (form.getOrDefault("gaid", "").isEmpty() || form.getOrDefault("fcmId", "").isEmpty()) {
                return Reply.json(400, "{\"status\":-1,\"code\":\"-1\",\"success\":false,\"message\":\"gaid and fcmId required\"}");
            }
            accounts.fcmIds.put(form.get("gaid"), form.get("fcmId"));
            return ok(null);
        });

        s.route("POST", "v1/ads-display/", r -> {
            JsonObject body = r.json(JsonObject.class);
            JsonElement infos = body == null ? null : body.get("adInfos");
            if (infos == null || !infos.isJsonArray()) {
                return Reply.json(400, "{\"status\":-1,\"code\":\"-1\",\"success\":false,\"message\":\"adInfos required\"}");
            }
            List<Map<String, Object>> events = StubServer.GSON.fromJson(infos, new TypeToken<List<Map<String, Object>>>() {}.getType());
            for (Map<String, Object> event : events) {
                event.put("sessionToken", body.has("sessionToken") ? body.get("sessionToken").getAsString() : null);
                event.put("countryCode", body.has("countryCode") ? body.get("countryCode").getAsString() : null);
                accounts.adEvents.add(event);
            }
            return ok(events.size());
        });
    }

    private static Reply ok(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", 1);
        response.put("code", "1");
        response.put("success", true);
        response.put("data", data);
        return Reply.json(response);
    }
}
