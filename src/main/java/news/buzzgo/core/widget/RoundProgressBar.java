/*
 * Draws a circular progress ring sized from the view's own bounds: a full track oval in one
 * colour, then an arc in another colour for the share that is done. setMax and setProgress only
 * store their value and ask for a redraw. All geometry is worked out again in onDraw, so a resize
 * needs no extra call.
 */
package news.buzzgo.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import news.buzzgo.core.R;

/**
 * A ring whose arc, starting at the top and running clockwise, covers progress / max of it.
 */
public class RoundProgressBar extends View {
    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is one eighth of the shorter side thick. The oval is inset by half of that so
        // the centred stroke stays inside the view: a 96x96 view gets a 12 px ring on an oval from
        // 6 to 90. On a view that is not square the oval stretches to an ellipse.
        float ring = Math.min(getWidth(), getHeight()) / 8f;
        float half = ring / 2;
        paint.setStrokeWidth(ring);
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(getResources().getColor(R.color.round_progress_track));
        canvas.drawOval(oval, paint);
        // Nothing is drawn over the track when max is 0 or less, which also avoids dividing by
        // zero, or when progress is 0 or less. Progress above max is clamped to a full circle. For
        // example, progress 30 of max 120 sweeps 90 degrees clockwise from the top, at -90.
        if (max > 0 && progress > 0) {
            paint.setColor(getResources().getColor(R.color.round_progress_done));
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
