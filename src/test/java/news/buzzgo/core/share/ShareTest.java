/*
 * Checks ShareHelper's share flows against a Robolectric package manager, in which install
 * registers a package with an activity that takes ACTION_SEND of any type. The chooser tests read
 * the started chooser's main intent and its initial intents by package. The WhatsApp tests read
 * the intent started for result, first with text, then with a file fetched from the stub server,
 * cached under the share dir and shared through the file provider.
 */
package news.buzzgo.core.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import news.buzzgo.core.App;
import news.buzzgo.core.CoreTestBase;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.social.entities.ShareEntity;
import news.buzzgo.core.util.FileUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends CoreTestBase {
    private final Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    /**
     * A package shows up as a share target only if one of its activities has a SEND filter in
     * CATEGORY_DEFAULT; without that category, implicit matches leave it out.
     */
    private void install(String pkg) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    private static ShareEntity text(String content) {
        ShareEntity entity = new ShareEntity();
        entity.setContent(content);
        return entity;
    }

    private List<String> chooserTargets() {
        // Takes the next started activity off the queue, so each call must follow exactly one
        // share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<String> targets = new ArrayList<>();
        // The chooser's EXTRA_INTENT counts as the first target and the initial intents follow,
        // each reduced to its package.
        targets.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add(((Intent) p).getPackage());
        }
        return targets;
    }

    @Test
    public void theChooserLeavesOutSocialAppsOnRequest() {
        install("com.whatsapp");
        ShareHelper.shareWithChooserExcludingSocialApps(activity, text("hello"));
        // With only WhatsApp installed every target is a social app, so no chooser is built and
        // the plain SEND intent is started.
        assertEquals("only left-out apps: the plain share", Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        install("com.facebook.katana");
        install("org.mail");

        ShareHelper.shareWithChooser(activity, text("hello"));
        // WhatsApp, Facebook and org.mail give 3 targets in the full chooser.
        assertEquals(3, chooserTargets().size());

        ShareHelper.shareWithChooserExcludingSocialApps(activity, text("hello"));
        // Leaving out social apps keeps only org.mail, as the chooser's main intent with no
        // initial intents.
        assertEquals(List.of("org.mail"), chooserTargets());
    }

    @Test
    public void whatsAppGetsTheTextOrTheDownloadedMedia() throws Exception {
        // Without WhatsApp nothing is started and a toast says so.
        ShareHelper.shareByWhatsAppCheckInstalled(activity, text("hello"));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        install("com.whatsapp");
        ShareHelper.shareByWhatsAppCheckInstalled(activity, text("hello"));
        ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", shared.intent.getPackage());
        assertEquals("text/plain", shared.intent.getType());
        // The shared text is the entity content with a fixed prefix in front.
        assertEquals("Look what I found: hello", shared.intent.getStringExtra(Intent.EXTRA_TEXT));

        // The stub route serves these bytes; the test only compares the cached file with them byte
        // for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.route("GET", "media/cat.png", r -> new StubServer.Reply(200, "image/png", png));
        ShareEntity media = text("a cat");
        media.setMediaUrl(server.baseUrl() + "media/cat.png");
        // The cached file is expected as cat.png directly under the share cache dir, matching the
        // last part of this path.
        media.setFileUrl("img/cat.png");
        ShareHelper.shareByWhatsAppCheckInstalled(activity, media);
        // The download runs off the test thread, so the test waits until the WhatsApp intent is
        // queued.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", intent.getType());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's file provider authority rather than a file
        // path.
        assertEquals("news.buzzgo.app.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/cat.png"));
        File cached = new File(FileUtils.getShareCacheDir(App.getInstance()), "cat.png");
        assertArrayEquals(png, Files.readAllBytes(cached.toPath()));
    }
}
