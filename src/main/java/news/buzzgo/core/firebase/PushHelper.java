/*
 * Turns push data into shown notifications and keeps the FCM token registered with the app's
 * server. An incoming message becomes a NotificationMessage whose tap intent comes from
 * parseIntent. sendAppNotification then moves to an IO thread, where the large icon is taken from
 * a bundled drawable matching the icon URL's file name or else downloaded with Glide, and the
 * notification is shown according to its message type. Token uploads share the "app_prefs" keys
 * push_token and push_update_time: sendPushRegistrationToServer reads them to decide whether to
 * upload, and sendFcmId writes them after the server answers.
 */
package news.buzzgo.core.firebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.net.URISyntaxException;

import app.debug.log.AppLog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.util.PrefsUtils;

public class PushHelper {

    /**
     * Builds the activity intent that a tap on the notification starts, from an intent URI in the
     * action field. An empty action, or a URI that fails to parse, falls back to an intent with
     * action android.intent.action.BUZZ_GO. Either way, the extras enter_mode=1 and fcm_msg_id
     * holding messageId are added.
     */
    public static Intent parseIntent(String action, long messageId) {
        Intent intent = null;
        if (!TextUtils.isEmpty(action)) {
            try {
                intent = Intent.parseUri(action, 0);
                // Clearing the selector and the four URI-grant flags means the parsed intent
                // resolves only by its own action, data and component, and grants no URI access to
                // whatever it opens.
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // A URI with no action gets ACTION_VIEW. A MAIN intent in the LAUNCHER category
                // also gets RESET_TASK_IF_NEEDED, so it starts the app the way the launcher does.
                if (intent.getAction() == null) {
                    intent.setAction(Intent.ACTION_VIEW);
                } else if (intent.getAction().equals(Intent.ACTION_MAIN)) {
                    if (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                }
                // The fallback intent below gets neither this flag nor ACTION_VIEW.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (intent == null) {
            intent = new Intent("android.intent.action.BUZZ_GO");
        }

        intent.putExtra("enter_mode", 1);
        intent.putExtra("fcm_msg_id", messageId);
        return intent;
    }

    /**
     * Uploads token, GAID and package name together with the fixed version name "1.0.3" and code
     * 103. On success, the token and the current time are stored. On failure, push_update_time is
     * reset to 0, so the next sendPushRegistrationToServer call finds it more than a week old and
     * tries again.
     */
    public static void sendFcmId(final String gaid, final String token, final String packageName) {
        App.getInstance().getDataBuzzGo()
                .uploadFcmInfo(gaid, token, packageName, "1.0.3", 103)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.error("sendFcmId onNext, serverResponse:" + serverResponse);

                        Context context = App.getInstance().getApplicationContext();
                        if(context != null){
                            PrefsUtils.putString(context, "app_prefs", "push_token" , token);
                            PrefsUtils.putLong(context, "app_prefs", "push_update_time", System.currentTimeMillis());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error("sendFcmId, onError:" + throwable.getLocalizedMessage());

                        Context context = App.getInstance().getApplicationContext();
                        if(context != null){
                            PrefsUtils.putLong(context, "app_prefs", "push_update_time", 0);
                        }
                    }
                });
    }

    /**
     * Returns the text after the last slash: "a/b/news.png" gives "news.png". split drops trailing
     * empty pieces, so "a/b/" gives "b", and a string made only of slashes splits to nothing and
     * comes back whole. Null gives null.
     */
    public static String getLastPathSegment(String url) {
        if (url != null) {
            String[] values = url.split("/");
            if (values.length >= 1) {

                return values[values.length - 1];
            } else {
                return url;
            }
        }
        return null;
    }

    /**
     * Looks up a drawable resource ID by field name in R.drawable after cutting the name at its
     * first dot, so "pnews.png" looks up pnews. Any failure, such as no field of that name, prints
     * the stack trace and returns 0.
     */
    public static int getDrawableResId(Context context, String fileName) {
        String name = fileName;
        if (name.split("\\.").length > 0) {
            name = name.split("\\.")[0];
        }
        try {

            Field field = R.drawable.class.getField(name);
            return Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Emits one bitmap downloaded by Glide, or an error if the load fails or yields null.
     * submit().get() blocks the subscribing IO thread until the load ends or the 20-second timeout
     * passes. Errors raised from the listener carry no message.
     */
    private static Observable<Bitmap> loadBitmap(final Context context, final String imgUrl) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> e) throws Exception {
                try {

                    Glide.with(context).asBitmap().apply(RequestOptions.timeoutOf(20 * 1000)).load(imgUrl)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    e.onError(new Throwable());
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLog.debug("onResourceReady : " + resource);

                                    if (resource != null) {
                                        e.onNext(resource);
                                        e.onComplete();
                                    } else {
                                        e.onError(new Throwable());
                                    }
                                    return true;
                                }
                            }).submit().get();

                } catch (Exception exception) {
                    e.tryOnError(exception); // the listener may have ended the stream already
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The whole display path, including any bundled-icon lookup, runs on an IO thread; only the
     * final log runs on the main thread.
     */
    public static void sendAppNotification(final Context context, final NotificationMessage notificationMsg) {
        final String TAG = "sendAppNotificationMessage, ";
        AppLog.error(TAG + " " + notificationMsg);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                PushHelper.showNotificationMessage(context, notificationMsg);

                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                AppLog.debug("sendAppNotificationMessage end");
            }
        });
    }

    /**
     * Uploads when forced, when no token is stored, when the token changed, or when the last
     * successful upload is older than seven days.
     * Without a GAID nothing is uploaded.
     */
    public static void sendPushRegistrationToServer(final Context context, final String token, boolean force) {
        if (TextUtils.isEmpty(token)) {
            AppLog.error( "bad token! ");
            return;
        }

        String lastToken = PrefsUtils.getString(context, "app_prefs", "push_token", "");
        long lastUpdateTime = PrefsUtils.getLong(context, "app_prefs", "push_update_time", 0);

        AppLog.debug("sendPushRegistrationToServer, sendFcmId Token, token:" + token + ", lastToken:" + lastToken);
        // An update time of 0, whether never stored or reset, always counts as timed out, so a
        // first run or a failed upload leads to a new attempt.
        boolean timeOut = (System.currentTimeMillis() - lastUpdateTime) > DateUtils.WEEK_IN_MILLIS;
        if (force || TextUtils.isEmpty(lastToken) || !token.equals(lastToken) || timeOut) {
            AppLog.error( "sendFcmId Token, update token:" + token);

            final String gaid = App.getInstance().getGaid();
            final String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(gaid)) {
                // The upload is started from the main thread through a one-item Observable, and
                // sendFcmId also observes the server reply on the main thread.
                Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        sendFcmId(gaid, token, packageName);
                    }
                });
            }
        }
        // The token is stored whatever happens to the upload, including when no GAID exists. Later
        // retries then depend on push_update_time, not on a token change.
        PrefsUtils.putString(context, "app_prefs", "push_token", token);
    }


    /**
     * Only type 1 (default layout) and type 2 (report layout) are shown; any other type posts
     * nothing.
     */
    static void showNotificationByType(Context context, NotificationMessage nfMessage) {
        AppLog.error("showNFMessage, type:" + nfMessage.getMsgType());
        switch (nfMessage.getMsgType()) {
            case 1:
                NotificationDisplay.showDefaultNotification(context, nfMessage);
                break;
            case 2:
                NotificationDisplay.showReportNotification(context, nfMessage);
                break;
        }
    }

    /**
     * An empty icon URL skips bitmap loading, and the notification is posted without a large icon.
     */
    public static void showNotificationMessage(final Context context, final NotificationMessage nfMessage) {
        AppLog.info("showNotificationMessage, icon:" + nfMessage.getIcon());
        if (TextUtils.isEmpty(nfMessage.getIcon())) {
            showNotificationByType(context, nfMessage);
        } else {
            showNotificationWithIcon(context, nfMessage, nfMessage.getIcon());
        }
    }

    public static void showNotificationWithIcon(final Context context,  final NotificationMessage nfMessage, String iconUrl) {
        String imageName = getLastPathSegment(iconUrl);
        // a bundled drawable named "p" + file name is preferred over downloading the icon
        int resId = getDrawableResId(context, "p" + imageName);
        // For resId 0 decodeResource yields null, so the icon is downloaded instead.
        Bitmap bundledIcon = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bundledIcon != null) {
            nfMessage.setBitmap(bundledIcon);
            PushHelper.showNotificationByType(context, nfMessage);
        } else {
            // A failed download still posts the notification, just without a large icon. The
            // success and error callbacks both run on the main thread.
            PushHelper.loadBitmap(context, iconUrl).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                AppLog.error("getEnvCheckList onNext");
                                nfMessage.setBitmap(bitmap);
                                PushHelper.showNotificationByType(context, nfMessage);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.error("postLuckyTask, onError:" + throwable.getLocalizedMessage());
                                PushHelper.showNotificationByType(context, nfMessage);
                            }
                        }
            );
        }
    }
}
