/*
 * The Application subclass, which builds the news API interface lazily and only once, using
 * Retrofit with a Gson converter and an RxJava 2 call adapter.
 */
package news.buzzgo.app;

import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;
import news.buzzgo.app.data.network.BuzzGoServerData;
import news.buzzgo.core.App;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.api.ApiClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The news app's Application.
 */
public class AppApplication extends App {

    private static final String NEWS_API_URL = "https://news.newsservice.example/";

    private BuzzGoServerData buzzGoServerData;

    /**
     * Casts the base App instance, so it works only when this class is the running Application.
     */
    public static AppApplication getInstance() {
        return (AppApplication) App.getInstance();
    }

    /** The news API; its requests run on Schedulers.io() and carry the signed-in user's token. */
    public synchronized BuzzGoServerData getBuzzGoServerData() {
        // synchronized together with the null check makes sure the first caller builds the client
        // and every later caller shares it.
        if (buzzGoServerData == null) {
            buzzGoServerData = new Retrofit.Builder()
                    .baseUrl(AdConfig.server(NEWS_API_URL))
                    .client(ApiClient.client())
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(BuzzGoServerData.class);
        }
        return buzzGoServerData;
    }
}
