/*
 * Runs the app to look at it rather than to check it. A class-wide stub server's URL goes into the
 * buzzgo.server system property. The main screen then starts from a BUZZ_GO intent and is idled in
 * real time until the feed has children or 20 s pass. It finishes with a dump of every shown text
 * and a PNG of the window. The native graphics mode renders real pixels, and the qualifiers fix
 * the screen at 360x640 dp xhdpi, which is 720x1280 px.
 */
package news.buzzgo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README: `mvn -q test -Dtest=Launch`): the stub server on a loopback port, the
 * buzzgo.server setting pointing at it, then the app and its main screen on Robolectric. Prints the
 * screen's texts once the news feed shows and saves target/launch.png. Not a test: surefire's
 * default includes skip it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Set before the app starts so it can read it, and cleared afterwards so other classes in
        // the same JVM do not see it.
        System.setProperty("buzzgo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("buzzgo.server");
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent("android.intent.action.BUZZ_GO")).setup().get();
        RecyclerView feed = activity.findViewById(R.id.news_list);
        // A wall-clock limit, because fetches run on real threads against the loopback server and
        // only the main looper is stepped by hand.
        long end = System.currentTimeMillis() + 20_000;
        while (feed.getChildCount() == 0 && System.currentTimeMillis() < end) {
            idle(100);
        }
        // Waits a further 3 s for pictures, ads and promo configs.
        idle(3_000); // pictures, ads and promo configs arriving after the feed
        View root = activity.getWindow().getDecorView();
        System.out.println("Server: " + server.baseUrl());
        // Prints "not shown" when the 20 s ran out with an empty feed. Otherwise it prints the
        // adapter's item count, which can be more than the children laid out.
        System.out.println("Feed: " + (feed.getChildCount() == 0 ? "not shown" : feed.getAdapter().getItemCount() + " pages"));
        printTexts(root);
        // Dialogs have their own windows outside the activity's decor view, so each showing
        // DialogFragment's window is printed on its own.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println(" over it, " + fragment.getClass().getSimpleName() + ":");
                printTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        // The bitmap takes the decor view's laid-out size, and root.draw renders the whole
        // hierarchy into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, which under Maven is the module's root.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png " + root.getWidth() + "x" + root.getHeight());
    }

    /**
     * Lets real time pass while draining the main looper every 50 ms, so work that background
     * threads post in the meantime also runs.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
