/*
 * Wraps Glide for two jobs. loadImage puts a remote image into an ImageView and reports the
 * outcome per URL. download fetches a URL into Glide's disk cache off the main thread and returns
 * the cached File on the main thread through RxJava. Neither method keeps state; each call builds
 * its own Glide request.
 */
package news.buzzgo.core.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import app.debug.log.AppLog;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads images into views and downloads files through Glide.
 */
public class ImageLoader {

    /**
     * Called with the same url that was passed in, so one callback can serve several loads;
     * onSuccess gets the loaded Drawable typed as Object.
     */
    public interface LoadCallback {
        void onSuccess(String url, Object resource);

        void onFail(String url);
    }

    /** Shows the placeholder until the image at url is loaded into view, then tells callback. */
    public static void loadImage(Context context, ImageView view, String url, LoadCallback callback, int placeholderResId) {
        // Glide.with(context) ties the request to that context's lifecycle, so a load started from
        // a finishing activity can be cleared without either callback firing.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onFail(url);
                        }
                        // Returning false lets Glide go on with its default handling of the
                        // target, so the listener only observes; true would stop Glide from
                        // setting the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onSuccess(url, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Downloads url into Glide's cache, showing text meanwhile, and hands the file to callback on
     * the main thread; a failure goes to onError when given, else it is logged.
     */
    public static void download(Context context, String url, String text, Consumer<File> callback, Consumer<Throwable> onError) {
        // The application context keeps both the toast and the Glide request free of the caller's
        // activity.
        Context appContext = context.getApplicationContext();
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        // submit().get() blocks until the file is cached, which is why it runs on the io
        // scheduler. callback must not be null, because RxJava rejects a null onNext when
        // subscribing.
        Observable.fromCallable(() -> Glide.with(appContext).downloadOnly().load(url).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, throwable -> {
                    AppLog.warn("download " + url + " failed: " + throwable);
                    if (onError != null) {
                        onError.accept(throwable);
                    }
                });
    }
}
