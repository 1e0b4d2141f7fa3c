/*
 * Builds and launches Android share intents from a ShareEntity. buildShareIntent turns the title,
 * content and media URL into an ACTION_SEND or ACTION_SEND_MULTIPLE intent, using getShareImageUri
 * to map local paths to FileProvider or file URIs. createChooserIntent expands that intent into
 * one entry per target. On the messaging path, shareByWhatsAppCheckInstalled leads to
 * shareByWhatsAppWithInvite and then downloadAndShare, which places the media in the share cache
 * directory before shareToWhatsApp sends it to a fixed package. Several methods change the
 * ShareEntity they are given, namely its media URL and content.
 */
package news.buzzgo.core.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.debug.log.AppLog;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.glide.ImageLoader;
import news.buzzgo.core.social.entities.ShareEntity;
import news.buzzgo.core.util.FileUtils;

public class ShareHelper {

    /**
     * A null item becomes an empty entity. The share_title string is prefixed only when the title
     * is empty, and the title itself is never included; the content is appended as is.
     */
    public static String getShareText(Context context, ShareEntity shareItem) {
        if (shareItem == null) {
            shareItem = new ShareEntity();
        }

        StringBuilder text = new StringBuilder();

        if (TextUtils.isEmpty(shareItem.getTitle())) {
            text.append(context.getResources().getString(R.string.share_title));
        }

        text.append(shareItem.getContent());

        return text.toString();
    }

    /**
     * The text is the title, a newline, then the content. For example, title "A" and content "B"
     * give "A\nB", and a null content leaves just "A". shareItem must be non-null.
     */
    public static Intent buildShareIntent(ShareEntity shareItem) {
        StringBuilder text = new StringBuilder();

        if (!TextUtils.isEmpty(shareItem.getTitle())) {
            text.append(shareItem.getTitle());
        }

        if (shareItem.getContent() != null) {
            if (text.length() > 0) {
                text.append('\n');
            }

            text.append(shareItem.getContent());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(shareItem.getMediaUrl())) {
            Uri uri = getShareImageUri(shareItem.getMediaUrl());

            // Multiple mode sends the media URI plus the app's local APK, when that path is set
            // and the file exists, as a list under EXTRA_STREAM.
            if (shareItem.isMultiple()) {

                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);

                String appApkPath = App.getInstance().getLocalApkPath();

                if (!TextUtils.isEmpty(appApkPath)) {
                    File apkFile = new File(appApkPath);
                    if (apkFile.exists()) {
                        AppLog.info("share apk file: " + appApkPath);
                        // From API 22 on, the APK goes out as a FileProvider URI. Below that, as a
                        // file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            uris.add(FileProvider.getUriForFile(App.getInstance(),
                                    App.getInstance().getPackageName() + ".fileProvider",
                                    apkFile));
                        } else {
                            uris.add(Uri.fromFile(apkFile));
                        }
                    }
                }

                // A wildcard type is used because the list mixes media with an APK.
                intent.setType("*/*");

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                // The MIME type is chosen by FileUtils.isVideoFile on the media URL.
                if (FileUtils.isVideoFile(shareItem.getMediaUrl())) {
                    intent.setType("video/*");
                } else {
                    intent.setType("image/*");
                }

                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

        } else {
            // With no media URL, only EXTRA_TEXT is sent.
            intent.setType("text/plain");
        }

        // This grants the receiving app read access to the content URIs placed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());

        return intent;
    }


    public static void shareDownloadedFile(Context context, ShareEntity shareItem, File cachedImageFile, String localPath, int shareType) {
        // No scheduler is set, so the copy, the broadcast and the share all run on the calling
        // thread. A null cachedImageFile makes map return null, which RxJava 2 turns into an
        // error, so the share_fail toast shows. Any exception from the copy also ends in that
        // toast.
        Observable.just("share_by_download")
                .map(str -> {
                    if (null == cachedImageFile) {
                        return null;
                    }

                    // The copy is skipped when the source is already the target path, as in
                    // downloadAndShare's cached-file branch.
                    if (!localPath.equals(cachedImageFile.getAbsolutePath())) {
                        FileUtils.copyFile(
                                cachedImageFile.getPath(),
                                localPath);
                    }

                    // The media scanner broadcast gets the copied file indexed before it is
                    // shared.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(localPath))));

                    return localPath;
                })
                .subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String localPath) {
                        // Only shareType 4 goes on to share; other types stop once the file is
                        // copied.
                        if (shareType == 4) {
                            shareToWhatsApp(context, shareItem, localPath);
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) {
                        Toast.makeText(context,
                                R.string.share_fail,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }


    /**
     * A null localPath clears the media URL, so buildShareIntent yields a text-only intent. A
     * BaseActivity context starts the share for a result with request code 11001. If no activity
     * handles the intent, a not-installed toast is shown instead of an exception.
     */
    public static void shareToWhatsApp(Context context, ShareEntity shareItem, String localPath) {
        try {
            shareItem.setMediaUrl(localPath);
            Intent whatsappIntent = buildShareIntent(shareItem);
            whatsappIntent.setPackage("com.whatsapp");

            AppLog.info("doShareByWhatsApp, intent:" + whatsappIntent.toUri(0));
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).startActivityForResult(whatsappIntent, 11001);
            } else {
                context.startActivity(whatsappIntent);
            }
        } catch (ActivityNotFoundException e) {
            AppLog.info("No Activity found to handle Intent");

            Toast.makeText(context.getApplicationContext(),
                    R.string.whatsapp_no_install,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void downloadAndShare(Context context, ShareEntity shareItem, int shareType) {

        String cacheDir = FileUtils.getShareCacheDir(context);

        // Without a cache directory, the share falls back to text only.
        if (TextUtils.isEmpty(cacheDir)) {
            ShareHelper.shareToWhatsApp(context, shareItem, null);
            return;
        }

        String imageUrl = shareItem.getMediaUrl();
        String fileName = shareItem.getFileUrl();

        // The cache file name is the last path segment of getFileUrl, so "a/b/c.jpg" becomes
        // "c.jpg"; a string with no slash is used whole. getFileUrl must be non-null.
        int start = fileName.lastIndexOf('/');

        if (start > -1) {
            fileName = fileName.substring(start + 1);
        }

        final String localPath = cacheDir + File.separator + fileName;

        File localFile = new File(localPath);

        // A non-empty cached file is reused without downloading again.
        if (localFile.exists() && localFile.length() > 0) {
            AppLog.info("already download!");

            shareDownloadedFile(context, shareItem, localFile, localPath, shareType);

        } else if (shareItem.getMediaUrl().startsWith("android.resource://")) {

            int resourceId = Integer.parseInt(
                    shareItem.getMediaUrl().replace("android.resource://", "")
            );

            FileUtils.copyRawResource(context, resourceId, localPath);

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(localPath))));

            // This branch runs synchronously and, like shareDownloadedFile, shares only for
            // shareType 4.
            if (shareType == 4) {
                ShareHelper.shareToWhatsApp(context, shareItem, localPath);
            }
        } else {
            Consumer<File> callback = new Consumer<File>() {

                @Override
                public void accept(File cachedImageFile) {
                    shareDownloadedFile(context, shareItem, cachedImageFile, localPath, shareType);
                }
            };

            // shareType 7 picks the downloading label and every other type the sharing label; the
            // label is passed to ImageLoader.download.
            String text = shareType == 7 ?
                    context.getResources().getString(R.string.downloading) :
                    context.getResources().getString(R.string.sharing);

            // The callback receives the downloaded file, and shareDownloadedFile then copies it to
            // localPath and shares it.
            ImageLoader.download(context, imageUrl, text, callback, null);
        }
    }

    // change the Intent to plain text when no url
    public static Intent createChooserIntent(Context context, ShareEntity shareItem, boolean excludeSocialApps) {

        Intent returnIntent = buildShareIntent(shareItem);

        // Each activity able to handle the share intent becomes its own explicitly targeted
        // LabeledIntent.
        List<ResolveInfo> pkgList = context.getPackageManager().queryIntentActivities(returnIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (pkgList != null && !pkgList.isEmpty()) {

            List<LabeledIntent> intentList = new ArrayList<>();

            for (ResolveInfo resInfo : pkgList) {

                ActivityInfo activityInfo = resInfo.activityInfo;

                // With excludeSocialApps set, Facebook and WhatsApp targets are dropped from the chooser.
                if (excludeSocialApps && (activityInfo.packageName.contains("com.facebook.katana")
                        || activityInfo.packageName.contains("com.whatsapp")
                )) {
                    continue;
                }

                // Each target gets a copy, so setting a package and class does not alter
                // returnIntent or the other entries.
                Intent intent = new Intent(returnIntent);

                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName, activityInfo.name);

                intentList.add(new LabeledIntent(intent, activityInfo.packageName, resInfo.loadLabel(context.getPackageManager()), resInfo.icon));
            }

            // With every target filtered out, the bare share intent goes out as below.
            if (intentList.isEmpty()) {
                return returnIntent;
            }

            // The first target becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS. Three targets thus give one main intent plus two initial
            // ones, and removing the first keeps it from being listed twice.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), context.getString(R.string.setting_share_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

            return chooserIntent;
        }

        return returnIntent;
    }

    private static Uri getShareImageUri(String mediaUrl) {
        Uri imageUri;
        // Strings starting with "http", and local paths that do not exist, are parsed as URIs as
        // they are. An existing file becomes a FileProvider URI from API 23 onward, and a file URI
        // below that.
        if (!mediaUrl.startsWith("http")) {
            File file = new File(mediaUrl);
            if (!file.exists()) {
                imageUri = Uri.parse(mediaUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(
                            App.getInstance(),
                            App.getInstance().getPackageName() + ".fileProvider",
                            file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
            }
        } else {
            imageUri = Uri.parse(mediaUrl);
        }
        AppLog.info("getShareImageUri, imageUri:" + imageUri);

        return imageUri;
    }


    // change the Intent to plain text when no url
    public static void shareWithChooser(Context context, ShareEntity shareItem) {
        // Clearing the media URL makes buildShareIntent produce a text/plain intent; the caller's
        // entity is changed.
        shareItem.setMediaUrl(null);
        context.startActivity(createChooserIntent(context, shareItem, false));
    }

    // change the Intent to plain text when no url
    public static void shareWithChooserExcludingSocialApps(Context context, ShareEntity shareItem) {
        shareItem.setMediaUrl(null);
        context.startActivity(createChooserIntent(context, shareItem, true));
    }

    /**
     * If the package is not found, info stays null and the not-installed toast shows. On
     * IllegalArgumentException, a text-only share is started, and because info is also null the
     * toast shows as well.
     */
    public static void shareByWhatsAppCheckInstalled(Context context, ShareEntity shareInfo) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            shareToWhatsApp(context, shareInfo, null);
            e.printStackTrace();
        }

        if (info != null) {
            UserManager.getInstance().getBaseUserOrCreate(context);
            shareByWhatsAppWithInvite(context, shareInfo);
        } else {
            Toast.makeText(context,
                    R.string.whatsapp_no_install,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void shareByWhatsAppWithInvite(Context context, ShareEntity shareInfo) {
        AppLog.verbose("shareByWhatsAppWithInvite, shareinfo:" + shareInfo.getShareType());
        StringBuilder shareContent = new StringBuilder();

        // shareType 1 keeps the raw content, while other types go through getShareText. The result
        // replaces the entity's content.
        if (shareInfo.getShareType() == 1) {
            shareContent.append(shareInfo.getContent());
        } else {
            String shareText = ShareHelper.getShareText(context, shareInfo);
            shareContent.append(shareText);
        }
        shareInfo.setContent(shareContent.toString());

        String imageUrl = shareInfo.getMediaUrl();

        AppLog.debug("shareByWhatsAppWithInvite  mediaUrl:" + imageUrl + ", url:" + shareInfo.getContent());

        // With no media, the share is text only; otherwise downloadAndShare runs with type 4,
        // which ends in shareToWhatsApp.
        if (TextUtils.isEmpty(imageUrl)) {
            shareToWhatsApp(context, shareInfo, null);
        } else {
            ShareHelper.downloadAndShare(context, shareInfo, 4);
        }
    }
}
