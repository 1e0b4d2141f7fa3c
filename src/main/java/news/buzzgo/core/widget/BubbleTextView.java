/*
 * Draws a bubble shape behind the view's text. Each layout pass and each change to a non-empty
 * size rebuilds a BubbleDrawable that spans the whole view from the stored shape fields. onDraw
 * then paints it before the text, so the text sits on top.
 */
package news.buzzgo.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 气泡文字控件
 */
public class BubbleTextView extends TextView {

    /**
     * Null until the first build, which is why onDraw checks it; after that it is replaced on
     * every layout pass and on every non-empty size change.
     */
    private BubbleDrawable bubble;
    private int arrowPosition;
    private float cornerRadius;
    private BubbleDrawable.ShadowStyle borderStyle;
    private float strokeWidth;
    private float shadowRadius;
    private float shadowDy;
    private boolean hasShadow;


    private void refreshBubble() {
        buildBubble(getWidth(), getHeight());
    }

    /**
     * Bounds are in the view's own coordinates, so a 200x80 view gives a rect from (0,0) to
     * (200,80).
     */
    private void buildBubble(int w, int h) {
        createBubbleDrawable(0, w, 0, h);
    }

    /**
     * Parameters come in left, right, top, bottom order and are reordered into RectF's left, top,
     * right, bottom order.
     */
    private void createBubbleDrawable(int left, int right, int top, int bottom) {
        RectF rectF = new RectF(left, top, right, bottom);
        BubbleDrawable.Builder builder = new BubbleDrawable.Builder();
        builder.setRect(rectF);
        builder.setBorderStyle(borderStyle);
        builder.setFillType(BubbleDrawable.FillType.COLOR);
        builder.setShadowRadius(shadowRadius);
        builder.setShadowDy(shadowDy);
        builder.setCornerRadius(cornerRadius);
        builder.setArrowPosition(arrowPosition);
        builder.setStrokeWidth(strokeWidth);
        builder.setHasShadow(hasShadow);

        bubble = builder.build();
    }


    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);

        // Rebuilding after super.layout means getWidth and getHeight already reflect the new
        // bounds.
        refreshBubble();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting the bubble before super.onDraw keeps it underneath the text.
        if (bubble != null) bubble.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height is skipped, so the previous bubble, or none, stays in place.
        if (w > 0 && h > 0) {
            buildBubble(w, h);
        }
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
