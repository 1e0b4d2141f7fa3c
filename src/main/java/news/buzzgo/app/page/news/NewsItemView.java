/*
 * The calls the pager's holder uses to drive a news card: bind, show, reward result, id lookup and
 * teardown.
 */
package news.buzzgo.app.page.news;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;

public interface NewsItemView {

    void showNewsItem(int newsId);

    void showRewardResult(int newsId, NewsResult newsResult);

    void bindNewsItem(NewsItem newsItem, boolean showReward, int position);

    int getNewsId();

    void onDestroy();
}
