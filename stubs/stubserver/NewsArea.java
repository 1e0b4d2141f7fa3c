/*
 * Serves news from news.json and rewards reads, counting each user's rewarded reads per day in
 * daily under "id@date". list keeps the items whose locale has the requested language, so "en_US"
 * and "en-GB" both match "en", and the category when one is given. It builds image and article
 * links from the request's Host header, and answers 400 once a signed-in user has reached
 * dailyLimit. read holds the area's lock. It needs a known user and news id, and refuses a news
 * already rewarded or a full day. Otherwise it adds rewardCoin through Accounts and counts the
 * read. With dailyLimit 3 and two reads today, a third read returns todayNewsCount 3 and the next
 * list gets 400.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The news API (news/list, news/status, news/read) and the web pages the app opens (news/article,
 * news/center, news/image). The news come from news.json. A read is rewarded once per news id and
 * user, up to the day's limit; the coins go to the user's account.
 */
final class NewsArea {
    private final Accounts accounts;
    private final JsonArray news;
    private final int rewardCoin;
    private final int dailyLimit;
    /** user id + date -> reads rewarded that day */
    private final Map<String, Integer> daily = new HashMap<>();

    private NewsArea(Accounts accounts) throws IOException {
        this.accounts = accounts;
        JsonObject seed = JsonParser.parseString(StubServer.seed("news.json")).getAsJsonObject();
        news = seed.getAsJsonArray("news");
        rewardCoin = seed.get("rewardCoin").getAsInt();
        dailyLimit = seed.get("dailyLimit").getAsInt();
    }

    static void register(StubServer s) throws IOException {
        NewsArea area = new NewsArea(Accounts.of(s));
        s.route("GET", "news/list", area::list);
        s.route("GET", "news/status", area::status);
        s.route("POST", "news/read", area::read);
        s.route("GET", "news/article", area::article);
        s.route("GET", "news/center", area::center);
        s.route("GET", "news/image", area::image);
    }

    private static String base(StubServer.Request r) {
        return "http://" + r.header("Host") + "/";
    }

    private static String language(String locale) {
        return locale == null ? "" : locale.split("[_-]")[0].toLowerCase();
    }

    private synchronized int today(Accounts.User user) {
        return daily.getOrDefault(user.id + "@" + LocalDate.now(), 0);
    }

    private JsonObject find(String id) {
        for (JsonElement e : news) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private StubServer.Reply list(StubServer.Request r) {
        Accounts.User user = accounts.userByToken(r.header("Authorization"));
        if (user != null && today(user) >= dailyLimit) {
            return StubServer.Reply.json(400, "{\"detail\":\"quiz limit\"}");
        }
        String lang = language(r.query.get("locale"));
        String category = r.query.get("category");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            if (!lang.equals(language(n.get("locale").getAsString()))
                    || (category != null && !category.equals(n.get("category").getAsString()))) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "description", "author", "publishDate"}) {
                item.add(key, n.get(key));
            }
            item.addProperty("imageUrl", base(r) + "news/image?id=" + n.get("id").getAsString());
            item.addProperty("url", base(r) + "news/article?id=" + n.get("id").getAsString());
            items.add(item);
        }
        return StubServer.Reply.json(items);
    }

    private StubServer.Reply status(StubServer.Request r) {
        Accounts.User user = accounts.userByToken(r.header("Authorization"));
        if (user == null) {
            return StubServer.Reply.json(401, "{\"detail\":\"not authenticated\"}");
        }
        Map<String, Integer> status = new HashMap<>();
        status.put("todayNewsCount", today(user));
        status.put("dailyLimit", dailyLimit);
        return StubServer.Reply.json(status);
    }

    private synchronized StubServer.Reply read(StubServer.Request r) {
        Accounts.User user = accounts.userByToken(r.header("Authorization"));
        if (user == null) {
            return StubServer.Reply.json(401, "{\"detail\":\"not authenticated\"}");
        }
        String id = r.form().get("newsId");
        if (id == null || find(id) == null) {
            return StubServer.Reply.json(404, "{\"detail\":\"no such news\"}");
        }
        int count = today(user);
        if (user.rewardedNews.contains(id)) {
            return StubServer.Reply.json(400, "{\"detail\":\"news_id is reward\"}");
        }
        if (count >= dailyLimit) {
            return StubServer.Reply.json(400, "{\"detail\":\"quiz limit\"}");
        }
        accounts.rewardNews(user, id, rewardCoin);
        daily.put(user.id + "@" + LocalDate.now(), count + 1);
        Map<String, Integer> result = new HashMap<>();
        result.put("newsId", Integer.parseInt(id));
        result.put("rewardCoin", rewardCoin);
        result.put("todayNewsCount", count + 1);
        return StubServer.Reply.json(result);
    }

    private static StubServer.Reply page(int code, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new StubServer.Reply(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Reply article(StubServer.Request r) {
        JsonObject n = find(String.valueOf(r.query.get("id")));
        if (n == null) {
            return page(404, "Not found", "");
        }
        return page(200, n.get("title").getAsString(), "<p>" + n.get("description").getAsString() + "</p><p>"
                + n.get("body").getAsString() + "</p>");
    }

    private StubServer.Reply center(StubServer.Request r) {
        return page(200, "Earning centre", "<p>Read a story to the end: +" + rewardCoin + " coins, up to "
                + dailyLimit + " stories a day.</p>");
    }

    /** The news picture: a plain block of one colour per news id. */
    private StubServer.Reply image(StubServer.Request r) throws IOException {
        String id = String.valueOf(r.query.get("id"));
        if (find(id) == null) {
            return StubServer.Reply.json(404, "{\"detail\":\"no such news\"}");
        }
        return new StubServer.Reply(200, "image/png", StubServer.png(id, 64, 36));
    }
}
