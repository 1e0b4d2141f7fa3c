package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the promo (cos) offers' images and landing pages: each offer of the ad area's cos
 * configs gets an image (promo/ID.png, a solid square whose colour comes from its id) and a page
 * (promo/ID) on this server, and its imageUrl and linkUrl point at them. Keeps the paths fetched.
 */
public class PromoArea {
    public static final List<String> FETCHED = new CopyOnWriteArrayList<>();

    public static void register(StubServer s) throws IOException {
        for (JsonElement config : AdServerArea.of(s).cos) {
            for (JsonElement item : config.getAsJsonObject().getAsJsonArray("adItems")) {
                JsonObject offer = item.getAsJsonObject();
                String id = offer.get("fineAdId").getAsString();
                offer.addProperty("imageUrl", s.baseUrl() + "promo/" + id + ".png");
                offer.addProperty("linkUrl", s.baseUrl() + "promo/" + id);
                byte[] png = image(id);
                s.route("GET", "promo/" + id + ".png", r -> {
                    FETCHED.add(r.path);
                    return new StubServer.Reply(200, "image/png", png);
                });
                s.route("GET", "promo/" + id, r -> {
                    FETCHED.add(r.path);
                    return new StubServer.Reply(200, "text/html",
                            ("<html><body><h1>Offer " + id + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                });
            }
        }
    }

    private static byte[] image(String id) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.6f, 0.9f)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
