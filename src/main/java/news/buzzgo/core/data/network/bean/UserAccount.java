/*
 * A read-only account bean. Its numeric fields default to 0, its strings to null and the gift flag
 * to false when nothing fills them, so a missing value looks the same as a zero balance.
 */
package news.buzzgo.core.data.network.bean;

/**
 * The signed-in user's account as the server returns it (GET v1/active-user/).
 */
public class UserAccount {
    private String id;
    private int coins;
    private int quizLevel;
    private String quizLevelDesc;
    /**
     * Kept as a raw int; this class attaches no meaning to its values.
     */
    private int motivateType;
    private int todayCoins;
    private boolean newUserGiftAvailable;
    private String locale;

    public String getId() {
        return id;
    }

    public int getCoins() {
        return coins;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public int getTodayCoins() {
        return todayCoins;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        // Leaves out quizLevel and quizLevelDesc, so logged accounts do not show them.
        return "UserAccount{id=" + id + ", coins=" + coins + ", todayCoins=" + todayCoins
                + ", motivateType=" + motivateType + ", newUserGiftAvailable=" + newUserGiftAvailable
                + ", locale=" + locale + '}';
    }
}
