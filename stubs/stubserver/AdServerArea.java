package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server (FineAdApi): ad configs (getearnads) and cos offers (cos/locale/offers)
 * from ads.json and cos.json, filtered by the requested boothIds, and the cos user actions
 * (cos/user/action), which it keeps with their head_info header.
 */
public class AdServerArea {
    private static final Map<StubServer, AdServerArea> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    public final JsonArray ads;
    public final JsonArray cos;
    /** Each action as posted, with the head_info header added under "headInfo". */
    public final List<JsonObject> userActions = new CopyOnWriteArrayList<>();
    /** The paths of the promo images and pages fetched (PromoArea). */
    public final List<String> promoFetched = new CopyOnWriteArrayList<>();

    private AdServerArea() throws IOException {
        ads = StubServer.GSON.fromJson(StubServer.seed("ads.json"), JsonArray.class);
        cos = StubServer.GSON.fromJson(StubServer.seed("cos.json"), JsonArray.class);
    }

    public static void register(StubServer s) throws IOException {
        AdServerArea area = new AdServerArea();
        AREAS.put(s, area);
        s.route("GET", "getearnads", r -> area.byBooth(area.ads, "fineAdvancedAdId", r.query.get("boothIds")));
        s.route("GET", "cos/locale/offers", r -> area.byBooth(area.cos, "fineExAdId", r.query.get("boothIds")));
        s.route("POST", "cos/user/action", r -> {
            JsonObject action = StubServer.GSON.fromJson(r.body, JsonObject.class);
            if (action == null || !action.has("adId") || !action.has("actionType")) {
                return StubServer.Reply.json(400, "{\"status\":0,\"message\":\"adId and actionType required\"}");
            }
            action.addProperty("headInfo", r.header("head_info"));
            area.userActions.add(action);
            return StubServer.Reply.json(status(1, "ok", null));
        });
    }

    /** The ad area of a running server. */
    public static AdServerArea of(StubServer s) {
        return AREAS.get(s);
    }

    /** The configs whose id is among the comma-separated booth ids; status 0 when none is. */
    private StubServer.Reply byBooth(JsonArray configs, String idField, String boothIds) {
        Set<String> ids = new HashSet<>(Arrays.asList((boothIds == null ? "" : boothIds).split(",")));
        JsonArray found = new JsonArray();
        for (JsonElement config : configs) {
            if (ids.contains(config.getAsJsonObject().get(idField).getAsString())) {
                found.add(config.deepCopy());
            }
        }
        return StubServer.Reply.json(found.size() == 0 ? status(0, "no configs for " + boothIds, null) : status(1, "ok", found));
    }

    private static JsonObject status(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("success", status == 1);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }
}
