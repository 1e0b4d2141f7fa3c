package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the promo (cos) offers' images and landing pages: each offer of the ad area's cos
 * configs gets an image (promo/ID.png, a solid square whose colour comes from its id) and a page
 * (promo/ID) on this server, and its imageUrl and linkUrl point at them. The paths fetched are kept
 * in the ad area's promoFetched.
 */
public class PromoArea {
    public static void register(StubServer s) throws IOException {
        List<String> fetched = AdServerArea.of(s).promoFetched;
        for (JsonElement config : AdServerArea.of(s).cos) {
            for (JsonElement item : config.getAsJsonObject().getAsJsonArray("adItems")) {
                JsonObject offer = item.getAsJsonObject();
                String id = offer.get("fineAdId").getAsString();
                offer.addProperty("imageUrl", s.baseUrl() + "promo/" + id + ".png");
                offer.addProperty("linkUrl", s.baseUrl() + "promo/" + id);
                byte[] png = StubServer.png(id, 48, 48);
                s.route("GET", "promo/" + id + ".png", r -> {
                    fetched.add(r.path);
                    return new StubServer.Reply(200, "image/png", png);
                });
                s.route("GET", "promo/" + id, r -> {
                    fetched.add(r.path);
                    return new StubServer.Reply(200, "text/html",
                            ("<html><body><h1>Offer " + id + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                });
            }
        }
    }
}
