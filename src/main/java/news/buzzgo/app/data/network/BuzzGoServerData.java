/*
 * Declares the news API as a Retrofit interface. Each method returns an Observable that sends its
 * request when subscribed, built by whichever Retrofit instance creates this interface.
 */
package news.buzzgo.app.data.network;

import io.reactivex.Observable;

import java.util.List;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The news API: the news list, the user's news status and the read reward.
 */
public interface BuzzGoServerData {

    /**
     * Both filters go in the query string, and Retrofit leaves a null argument out of the URL.
     */
    @GET("news/list")
    Observable<List<NewsItem>> getNewsItems(@Query("locale") String locale, @Query("category") String category);

    @GET("news/status")
    Observable<NewsStatus> getNewsStatus();

    /**
     * FormUrlEncoded sends newsId as a form field in the POST body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("news/read")
    Observable<NewsResult> postNewsResult(@Field("newsId") int newsId);
}
