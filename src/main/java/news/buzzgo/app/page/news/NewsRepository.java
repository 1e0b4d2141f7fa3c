/*
 * Data source for the news page as RxJava Observables: post a read for an id, fetch the user's
 * status, fetch items by locale and category.
 */
package news.buzzgo.app.page.news;

import io.reactivex.Observable;

import java.util.List;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;

public interface NewsRepository {
    Observable<NewsResult> postNewsResult(int newsId);

    Observable<NewsStatus> fetchUserStatus();

    Observable<List<NewsItem>> fetchNewsItems(String locale, String category);
}
