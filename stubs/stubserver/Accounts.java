package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The app server's users, shared by the areas of one StubServer (Accounts.of(server)): each user
 * is known by the token convert-token gave it and keeps its coins and rewarded news. Also what the
 * app API keeps of uploads (ad events, push ids).
 */
public class Accounts {

    public static class User {
        public final String id;
        public final String token;
        public final String locale;
        public final int motivateType;
        public int coins;
        int todayCoins;
        LocalDate coinsDay = LocalDate.now();
        public boolean giftReceived;
        public final Set<String> rewardedNews = new HashSet<>();

        User(String id, String token, String locale, int motivateType) {
            this.id = id;
            this.token = token;
            this.locale = locale;
            this.motivateType = motivateType;
        }
    }

    private static final Map<StubServer, Accounts> BY_SERVER = new WeakHashMap<>();

    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> bySocialToken = new HashMap<>();
    /** Sign-in provider tokens the token endpoint issued, not yet converted. */
    final Set<String> socialTokens = Collections.synchronizedSet(new HashSet<>());
    final Set<String> usedCodes = Collections.synchronizedSet(new HashSet<>());
    /** Each ad event uploaded (v1/ads-display/), with the uploader's sessionToken and countryCode. */
    public final List<Map<String, Object>> adEvents = Collections.synchronizedList(new ArrayList<>());
    /** Push ids by GAID (v1/fcm-info/). */
    public final Map<String, String> fcmIds = Collections.synchronizedMap(new HashMap<>());

    public static synchronized Accounts of(StubServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new Accounts());
    }

    /** The user of a sign-in provider token, made on its first convert; null for a token never issued. */
    public synchronized User convert(String socialToken, String locale, int motivateLevel) {
        User user = bySocialToken.get(socialToken);
        if (user == null && socialTokens.remove(socialToken)) {
            user = new User(String.valueOf(byToken.size() + 1), UUID.randomUUID().toString(), locale, motivateLevel);
            byToken.put(user.token, user);
            bySocialToken.put(socialToken, user);
        }
        return user;
    }

    /** The user of an Authorization header ("Bearer <token>") or a bare token; null when unknown. */
    public synchronized User userByToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        return byToken.get(authorization.replaceFirst("^\\S+\\s+", ""));
    }

    /** Adds coins to the user's total and today's; returns the new total. */
    public synchronized int addCoins(User user, int coins) {
        user.coins += coins;
        user.todayCoins = todayCoins(user) + coins;
        return user.coins;
    }

    /** The coins the user got today; a new day starts from 0. */
    public synchronized int todayCoins(User user) {
        if (!LocalDate.now().equals(user.coinsDay)) {
            user.coinsDay = LocalDate.now();
            user.todayCoins = 0;
        }
        return user.todayCoins;
    }

    /** Rewards a news read once per user: false, and nothing added, when it was rewarded before. */
    public synchronized boolean rewardNews(User user, String newsId, int coins) {
        if (!user.rewardedNews.add(newsId)) {
            return false;
        }
        addCoins(user, coins);
        return true;
    }
}
