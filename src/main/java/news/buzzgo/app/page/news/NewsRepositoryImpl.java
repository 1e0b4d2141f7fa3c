/*
 * Singleton repository that passes each call unchanged to the server data object held by the
 * application instance. It returns that Observable without adding schedulers of its own.
 */
package news.buzzgo.app.page.news;

import io.reactivex.Observable;

import java.util.List;

import news.buzzgo.app.AppApplication;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;

public class NewsRepositoryImpl implements NewsRepository {

    private static NewsRepositoryImpl instance;

    private NewsRepositoryImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * There is no locking.
     */
    public static NewsRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new NewsRepositoryImpl();
        }
        return instance;
    }

    /**
     * The server data object is looked up on every call, so each request uses whatever the
     * application holds at that moment.
     */
    @Override
    public Observable<NewsResult> postNewsResult(int newsId) {
        return AppApplication.getInstance().getBuzzGoServerData()
                .postNewsResult(newsId);
    }

    @Override
    public Observable<NewsStatus> fetchUserStatus() {
        return AppApplication.getInstance().getBuzzGoServerData()
                .getNewsStatus();
    }

    @Override
    public Observable<List<NewsItem>> fetchNewsItems(String locale, String category) {
        return AppApplication.getInstance().getBuzzGoServerData()
                .getNewsItems(locale, category);
    }
}
