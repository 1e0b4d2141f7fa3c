/*
 * Posts a sign-in code as an OAuth authorization_code grant with OkHttp and hands the raw answer
 * text to a StringCallback on the main thread, leaving parsing to the callback. It also keeps the
 * current User as one Gson JSON string in the user_prefs preferences, which UserManager loads,
 * saves and caches. An empty stored string stands for no user.
 */
package news.buzzgo.core.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import app.debug.log.AppLog;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.PrefsUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sign-in code's exchange for the provider's token, and the stored user.
 */
public class SocialLoginHelper {

    /** The OAuth client that sign-in codes are issued for. */
    static final String GOOGLE_SERVER_CLIENT_ID = "news-app-server";
    /** The app's client at the app server (convert-token). */
    static final String APP_CLIENT_ID = "news-app-android";
    /**
     * Passed through AdConfig.server before use, and "oauth2/token" is appended, so the base must
     * end with a slash.
     */
    private static final String TOKEN_SERVER = "https://accounts.newsservice.example/";

    private static final String PREFS = "user_prefs";
    private static final String KEY_USER = "base_user";

    /**
     * One client serves every call, so requests share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Exchanges a server auth code at the token endpoint. The callback hears the answer's body, or
     * the failure (also an answer other than 2xx), on the main thread.
     */
    public static void fetchGoogleUserToken(Context context, String serverAuthCode, StringCallback callback) {
        Request request = new Request.Builder()
                .url(AdConfig.server(TOKEN_SERVER) + "oauth2/token")
                .post(new FormBody.Builder()
                        .add("grant_type", "authorization_code")
                        .add("code", serverAuthCode)
                        .add("client_id", GOOGLE_SERVER_CLIENT_ID)
                        .build())
                .build();
        // OkHttp runs enqueue callbacks on its own worker threads; posting through this handler
        // moves every callback method onto the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body can be read only once. A read failure is routed through onFailure,
                    // so the caller hears onError rather than nothing, and a missing body counts
                    // as "".
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    main.post(() -> callback.onResponse(body, 0));
                } else {
                    // A non-2xx answer becomes onError with a message such as "HTTP 400" followed
                    // by the body text; the id argument is always 0.
                    IOException e = new IOException("HTTP " + response.code() + " " + body);
                    main.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }

    static User loadBaseUser(Context context) {
        String json = PrefsUtils.getString(context, PREFS, KEY_USER, "");
        try {
            // Gson signals malformed JSON with a RuntimeException. It is caught, so a damaged
            // entry reads as no user and UserManager then makes a fresh guest.
            return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
        } catch (RuntimeException e) {
            AppLog.warn("stored user unreadable: " + e);
            return null;
        }
    }

    /**
     * Overwrites the whole stored user; nothing is merged with what was there.
     */
    static void saveBaseUser(Context context, User user) {
        PrefsUtils.putString(context, PREFS, KEY_USER, new Gson().toJson(user));
    }

    public static void deleteBaseUser(Context context) {
        // Writes "" instead of removing the key; loadBaseUser treats that as no user.
        PrefsUtils.putString(context, PREFS, KEY_USER, "");
    }
}
