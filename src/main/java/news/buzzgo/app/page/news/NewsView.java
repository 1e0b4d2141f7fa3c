/*
 * Callbacks the presenter makes on the news screen: read results, loaded items (null on failure),
 * user status, post errors and the end-of-news state. The network checks come from BaseView.
 */
package news.buzzgo.app.page.news;

import java.util.List;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;
import news.buzzgo.core.base.BaseView;

public interface NewsView extends BaseView {
    void showPostNewsItemResultError();

    void putNewsItemResult(NewsResult newsResult);

    void putNewsItems(List<NewsItem> newsItems);

    void putUserNewsStatus(NewsStatus result);

    void showNewsFinish();
}
