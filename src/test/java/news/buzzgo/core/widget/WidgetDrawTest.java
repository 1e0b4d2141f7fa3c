/*
 * Lays out BubbleTextView and RoundProgressBar at a fixed size, draws each into an ARGB bitmap and
 * checks single pixels against the colours the views should paint. render does the measure, layout
 * and draw steps that a parent would, in that order, because draw uses the bounds that layout
 * sets.
 */
package news.buzzgo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import news.buzzgo.core.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetDrawTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap render(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void bubbleTextViewDrawsItsBubbleBehindItsText() {
        BubbleTextView view = new BubbleTextView(context, Robolectric.buildAttributeSet().build());
        view.setText("HHHHHHHH");
        view.setTextColor(Color.BLACK);
        view.setTextSize(30);
        Bitmap bitmap = render(view, 400, 100);

        // The bottom-right corner, clear of the text, must be opaque bubble colour: strong red,
        // with blue under 220.
        int bubble = bitmap.getPixel(395, 95);
        assertEquals(255, Color.alpha(bubble));
        assertTrue(Color.red(bubble) > 200 && Color.blue(bubble) < 220);
        boolean textShows = false;
        // Searches the left half, top 60 rows, for a dark pixel (red under 60) from the black text
        // over the lighter bubble.
        for (int x = 0; x < 200 && !textShows; x++) {
            for (int y = 0; y < 60; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 60) {
                    textShows = true;
                    break;
                }
            }
        }
        assertTrue(textShows);
    }

    @Test
    public void roundProgressBarShowsItsProgressOfMax() {
        RoundProgressBar bar = new RoundProgressBar(context, Robolectric.buildAttributeSet().build());
        bar.setMax(5900);
        // 5900 / 4 = 1475, one quarter of the maximum.
        bar.setProgress(5900 / 4);
        Bitmap bitmap = render(bar, 100, 100);

        int done = context.getColor(R.color.round_progress_done);
        int track = context.getColor(R.color.round_progress_track);
        assertEquals(done, bitmap.getPixel(81, 19));  // top right: within the first quarter
        assertEquals(track, bitmap.getPixel(81, 81)); // bottom right: not reached yet
        // Top left also still shows the track, so the quarter drawn is the one through top right.
        assertEquals(track, bitmap.getPixel(19, 19));
    }
}
