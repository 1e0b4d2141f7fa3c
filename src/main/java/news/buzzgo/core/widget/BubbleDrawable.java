/*
 * Builds a speech-bubble outline once, in the constructor, as a single Path from a Builder's
 * settings; draw only replays that path. draw fills the path and can stroke the same path on top.
 * The Builder supplies geometry, shadow and outline width, while colours and arrow size are fixed
 * constants. Because the path is built at construction, changing a Builder or its rect after
 * build() leaves a built drawable as it was.
 */
package news.buzzgo.core.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A speech bubble: a rounded rect filled with one colour, with an optional arrow on its bottom
 * edge (arrowPosition: the arrow's x from the left, 0 for none), an optional outline and shadow.
 */
public class BubbleDrawable extends Drawable {

    /** STROKE draws an outline of strokeWidth around the bubble. */
    public enum ShadowStyle { NONE, STROKE }

    public enum FillType { COLOR }

    private static final int FILL_COLOR = 0xFFFFF1B8;
    private static final int STROKE_COLOR = 0xFFE0A000;
    private static final int SHADOW_COLOR = 0x55000000;
    /**
     * Arrow height, and also half the width of its base, in unscaled canvas units.
     */
    private static final float ARROW_SIZE = 12f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Decided once at build time. It is true only for the STROKE style with a positive width.
     */
    private final boolean stroke;

    private BubbleDrawable(Builder b) {
        RectF body = new RectF(b.rect);
        // The arrow's height is taken out of the body so that body and arrow together still fit in
        // rect. With rect.bottom at 100, the body ends at 88 and the arrow tip reaches 100.
        if (b.arrowPosition > 0) {
            body.bottom -= ARROW_SIZE;
        }
        path.addRoundRect(body, b.cornerRadius, b.cornerRadius, Path.Direction.CW);
        if (b.arrowPosition > 0) {
            // arrowPosition counts from rect.left. With left 20 and arrowPosition 40, the tip is
            // at x 60 and the base runs from 48 to 72 along the body's bottom edge.
            float x = b.rect.left + b.arrowPosition;
            path.moveTo(x - ARROW_SIZE, body.bottom);
            path.lineTo(x, b.rect.bottom);
            path.lineTo(x + ARROW_SIZE, body.bottom);
            // The triangle is its own closed contour in the same path, so one drawPath fills body
            // and arrow together.
            path.close();
        }
        fillPaint.setColor(FILL_COLOR);
        if (b.hasShadow) {
            // The shadow comes from the fill paint alone and is offset only vertically, by
            // shadowDy; a positive value moves it down.
            fillPaint.setShadowLayer(b.shadowRadius, 0, b.shadowDy, SHADOW_COLOR);
        }
        // borderStyle starts as null, so without setBorderStyle no outline is drawn, whatever the
        // strokeWidth.
        stroke = b.borderStyle == ShadowStyle.STROKE && b.strokeWidth > 0;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(b.strokeWidth);
        strokePaint.setColor(STROKE_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn first so the outline lies over it. A stroke is centred on the path, so
        // half of strokeWidth falls outside the bubble.
        canvas.drawPath(path, fillPaint);
        if (stroke) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Rounded corners, the arrow and the shadow always leave transparent pixels inside the
        // bounds.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * All fields start at zero, false or null, except rect (an empty RectF) and fillType. Each
     * build() makes a new drawable from the values at that moment.
     */
    public static class Builder {
        private RectF rect = new RectF();
        private ShadowStyle borderStyle;
        private FillType fillType = FillType.COLOR;
        private float shadowRadius;
        private float shadowDy;
        private float cornerRadius;
        /**
         * A value of 0 or less means no arrow, because both arrow steps check for a value greater
         * than 0.
         */
        private int arrowPosition;
        private float strokeWidth;
        private boolean hasShadow;

        public Builder setRect(RectF rect) { this.rect = rect; return this; }

        public Builder setBorderStyle(ShadowStyle borderStyle) { this.borderStyle = borderStyle; return this; }

        public Builder setFillType(FillType fillType) { this.fillType = fillType; return this; }

        public Builder setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; return this; }

        public Builder setShadowDy(float shadowDy) { this.shadowDy = shadowDy; return this; }

        public Builder setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; return this; }

        public Builder setArrowPosition(int arrowPosition) { this.arrowPosition = arrowPosition; return this; }

        public Builder setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; return this; }

        public Builder setHasShadow(boolean hasShadow) { this.hasShadow = hasShadow; return this; }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}
