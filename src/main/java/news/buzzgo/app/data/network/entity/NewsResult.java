/*
 * A mutable bean for the answer to a read. It names the article and gives the coins earned and
 * today's running count of rewarded reads, all defaulting to 0.
 */
package news.buzzgo.app.data.network.entity;

/**
 * The news API's answer to a read: the coins it earned and the reads rewarded today.
 */
public class NewsResult {
    private int newsId;
    private int rewardCoin;
    private int todayNewsCount;

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public int getTodayNewsCount() {
        return todayNewsCount;
    }

    public void setTodayNewsCount(int todayNewsCount) {
        this.todayNewsCount = todayNewsCount;
    }

    @Override
    public String toString() {
        // Prints every field, so a logged answer shows the whole reward outcome.
        return "NewsResult{newsId=" + newsId + ", rewardCoin=" + rewardCoin + ", todayNewsCount=" + todayNewsCount + "}";
    }
}
