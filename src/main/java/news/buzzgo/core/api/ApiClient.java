/*
 * Builds the app API as a Retrofit service over Gson and RxJava 2 and caches it per base URL.
 * getService rebuilds the service whenever AdConfig.server yields a different URL. client() adds
 * an interceptor that stamps every request with a User-Agent and, when the signed-in user has both
 * a token type and a token, an Authorization header. init lets start-up code build the service
 * early or force a rebuild.
 */
package news.buzzgo.core.api;

import android.text.TextUtils;

import io.reactivex.schedulers.Schedulers;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.network.service.ApiService;
import news.buzzgo.core.network.service.wrapper.ApiServiceWrapper;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.FileUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app API (ApiService). Its requests run on Schedulers.io() and carry the signed-in user's
 * token.
 */
public class ApiClient {

    /**
     * The default base URL; AdConfig.server replaces it when the buzzgo.server property is set.
     */
    private static final String BASE_URL = "https://app.newsservice.example/";

    /**
     * The cached service and the URL it was built for. Both are read and written only inside the
     * synchronized methods, under the class lock.
     */
    private static ApiServiceWrapper service;
    private static String serviceBaseUrl;

    /** The service for the current server setting, built on first use and when the setting changes. */
    public static synchronized ApiServiceWrapper getService() {
        String baseUrl = AdConfig.server(BASE_URL);
        // A change of the buzzgo.server property takes effect on the next call without a restart.
        // Holders of the old service keep using the old URL.
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            service = new ApiServiceWrapper(retrofit.create(ApiService.class));
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    /** An HTTP client whose requests carry the user agent and the signed-in user's token. */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("User-Agent", FileUtils.getUserAgent());
                    // The user is read per request, so a sign-in or token refresh applies to the
                    // next request without rebuilding the service.
                    User user = UserManager.getInstance().getBaseUser();
                    // The header is added only when both parts are non-empty. For example, type
                    // "Bearer" and token "abc" give "Bearer abc"; an empty token sends no
                    // Authorization header at all.
                    if (!TextUtils.isEmpty(user.getAccessToken()) && !TextUtils.isEmpty(user.getTokenType())) {
                        request.header("Authorization", user.getTokenType() + " " + user.getAccessToken());
                    }
                    return chain.proceed(request.build());
                })
                .build();
    }

    /** Builds the service ahead of the first request; force builds it anew. */
    public static synchronized void init(boolean force) {
        // Clearing the cache forces a rebuild even when the base URL has not changed.
        if (force) {
            service = null;
        }
        getService();
    }
}
