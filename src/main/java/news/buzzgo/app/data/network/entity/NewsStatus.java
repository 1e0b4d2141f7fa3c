/*
 * A read-only bean for the day's status. Both counts default to 0 when nothing sets them.
 */
package news.buzzgo.app.data.network.entity;

/**
 * The user's reading status of the day: reads rewarded so far and the day's limit.
 */
public class NewsStatus {
    private int todayNewsCount;
    private int dailyLimit;

    public int getTodayNewsCount() {
        return todayNewsCount;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    @Override
    public String toString() {
        return "NewsStatus{todayNewsCount=" + todayNewsCount + ", dailyLimit=" + dailyLimit + "}";
    }
}
