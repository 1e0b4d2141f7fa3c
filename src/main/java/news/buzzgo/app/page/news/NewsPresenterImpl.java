/*
 * Connects a NewsView to a NewsRepository. Each request first checks that both are present, and
 * the two fetches also ask the view whether the network is up. The repository's Observable is then
 * observed on the Android main thread, and its result is passed to the view. When a read is
 * posted, a 400 reply saying the news was already rewarded becomes a zero-coin result instead of
 * an error. When news fails to load, the view gets null, and a 400 about the quiz limit also makes
 * the view show the finished state.
 */
package news.buzzgo.app.page.news;

import app.debug.log.AppLog;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.List;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;
import news.buzzgo.core.App;

import retrofit2.HttpException;

public class NewsPresenterImpl implements NewsPresenter {

    /**
     * Both fields are checked at the start of every request, so a null in either makes every
     * request do nothing.
     */
    private NewsRepository repository;

    private NewsView view;

    public NewsPresenterImpl(NewsView view, NewsRepository repository) {
        this.repository = repository;
        this.view = view;
    }

    /**
     * Reports that the item with this id was read. On success the server's NewsResult goes to
     * putNewsItemResult.
     */
    @Override
    public void postNewsView(final int newsId) {
        if (view == null || repository == null) {
            return;
        }
        // Only observeOn is set, so the request runs on whatever thread the repository's
        // Observable uses.
        repository.postNewsResult(newsId)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewsResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onNext(@NonNull NewsResult result) {
                        AppLog.debug("postNewsView onNext:" + result);
                        if (view != null) {
                            view.putNewsItemResult(result);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLog.debug("postNewsView onError:" + e.getMessage());
                        boolean handled = false;
                        // Only HTTP errors are examined; any other failure shows the generic post
                        // error.
                        if (e instanceof HttpException) {
                            try {
                                HttpException httpException = (HttpException) e;
                                // If the response or its error body is null, the exception is
                                // caught below and handled stays false, so the generic error is
                                // shown.
                                String errorMessage = httpException.response()
                                        .errorBody()
                                        .string();
                                AppLog.debug("requestNewsItems onError:" + errorMessage);
                                // For example, a 400 whose body contains "news_id is reward"
                                // becomes a result for newsId with 0 coins and todayNewsCount -1.
                                // It reaches the view through the same call as a success.
                                if (httpException.code() == HttpURLConnection.HTTP_BAD_REQUEST && errorMessage.contains("news_id is reward")) {
                                    handled = true;
                                    if (view != null) {
                                        NewsResult newsResult = new NewsResult();
                                        newsResult.setNewsId(newsId);
                                        newsResult.setRewardCoin(0);
                                        newsResult.setTodayNewsCount(-1);
                                        view.putNewsItemResult(newsResult);
                                    }
                                }
                            } catch (Exception exception) {
                                // ignore
                            }
                        }
                        if (!handled && view != null) {
                            view.showPostNewsItemResultError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the user's news status into the view. Errors are only logged, and the view is not
     * told.
     */
    @Override
    public void requestUserStatus() {

        if (view == null || repository == null) {
            return;
        }

        // The network check comes before any request, so an offline view shows its offline state
        // and nothing is sent.
        if (!view.isNetWorkEnable()) {
            view.showNetWorkUnable();
            return;
        }

        repository.fetchUserStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewsStatus>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull NewsStatus newsStatus) {
                        AppLog.debug("requestUserStatus onNext:" + newsStatus);
                        if (view != null) {
                            view.putUserNewsStatus(newsStatus);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLog.debug("requestUserStatus onError:" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the entertainment category for the user's locale and hands the list to the view.
     */
    @Override
    public void requestNewsItems() {
        if (view == null || repository == null) {
            return;
        }

        if (!view.isNetWorkEnable()) {
            view.showNetWorkUnable();
            return;
        }

        // The locale comes from the app instance at call time, so a change is picked up on the
        // next request.
        String locale = App.getInstance().getUserLocale();
        repository.fetchNewsItems(locale, "entertainment")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<NewsItem>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull List<NewsItem> newsItems) {
                        AppLog.debug("requestNewsItems onNext:" + newsItems.size());
                        if (view != null) {
                            view.putNewsItems(newsItems);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLog.debug("requestNewsItems onError:" + e.getMessage());
                        e.printStackTrace();
                        // The view gets null before the error body is read. A quiz-limit reply
                        // therefore produces putNewsItems(null) followed by showNewsFinish.
                        if (view != null) {
                            view.putNewsItems(null);
                        }
                        if (e instanceof HttpException) {
                            try {
                                HttpException httpException = (HttpException) e;
                                String errorMessage = httpException.response()
                                        .errorBody()
                                        .string();
                                AppLog.debug("requestNewsItems onError:" + errorMessage);
                                // A 400 whose body contains "quiz limit" means no more news can be
                                // loaded.
                                if (httpException.code() == HttpURLConnection.HTTP_BAD_REQUEST && errorMessage.contains("quiz limit")) {
                                    if (view != null) {
                                        view.showNewsFinish();
                                    }
                                }
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
