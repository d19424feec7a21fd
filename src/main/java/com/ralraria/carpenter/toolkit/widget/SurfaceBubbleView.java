/*
 * Draws a bubble level made of a circle backdrop, a bubble moved by tilt, and an aim drawn over
 * it. The constructor sets every size from Surface.screenWidth and the drawables' sizes, so bounds
 * are worked out once. setTilt turns pitch and roll into a pixel offset clamped to a circle and
 * invalidates, and onDraw only adds that offset to the stored bubble bounds. Orientation 3 turns
 * the whole drawing 180 degrees about the centre.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;

public class SurfaceBubbleView extends View {

    private final String namespace = "http://com.ralraria.cn";
    private Drawable circleDrawable;
    private Drawable aimDrawable;
    private Drawable bubbleDrawable;
    private int orientation = 2;
    private float scale;
    private final int viewWidth;
    private final int viewHeight;
    private int centerX;
    private int centerY;
    private final int aimLeft;
    private final int aimRight;
    private final int aimTop;
    private final int aimBottom;
    private final int aimWidth;
    /**
     * Squared radius within which the bubble centre may move, half the gap between aim and bubble
     * widths; an aim of 100 and a bubble of 20 give 40 squared, i.e. 1600.
     */
    private final int maxOffsetSquared;
    private int bubbleLeftBase;
    private int bubbleTopBase;
    private int bubbleRightBase;
    private int bubbleBottomBase;
    private int offsetX;
    private int offsetY;

    private float rotationDegrees;


    public SurfaceBubbleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        orientation = attributeSet.getAttributeIntValue(namespace, "orientation", 2);
        if (orientation == 3) {
            rotationDegrees = 180;
        }

        circleDrawable = context.getResources().getDrawable(R.drawable.surface_circle);
        aimDrawable = context.getResources().getDrawable(R.drawable.surface_aim);
        bubbleDrawable = context.getResources().getDrawable(R.drawable.surface_bubble);

        int origCircleWidth = circleDrawable.getIntrinsicWidth();
        int origCircleHeight = circleDrawable.getIntrinsicHeight();
        // Bubble and aim are scaled against the full screen width, while the view is 94% of it. For
        // example, a screen width of 300 and a 600x500 circle give scale 0.5 and a 282 x 235 view.
        scale = Surface.screenWidth * 1f / origCircleWidth;
        viewWidth = (int) (0.94f * Surface.screenWidth);
        // Height keeps the circle's aspect ratio at the reduced width.
        viewHeight = (int) (origCircleHeight * 1f / origCircleWidth * viewWidth);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // 气泡显示范围
        int bubbleWidth = bubbleDrawable.getMinimumWidth();
        int bubbleHeight = bubbleDrawable.getMinimumHeight();
        int displayedBubbleWidth = (int) (bubbleWidth * scale);
        int displayedBubbleHeight = (int) (bubbleHeight * scale);

        // 靶心显示范围
        int origAimWidth = aimDrawable.getIntrinsicWidth();
        int origAimHeight = aimDrawable.getIntrinsicHeight();
        int displayedAimWidth = (int) (origAimWidth * scale);
        int displayedAimHeight = (int) (origAimHeight * scale);
        // Aim bounds are centred in the view; an odd gap loses a pixel to integer halving.
        aimLeft = (viewWidth - displayedAimWidth) / 2;
        aimRight = aimLeft + displayedAimWidth;
        aimTop = (viewHeight - displayedAimHeight) / 2;
        aimBottom = aimTop + displayedAimHeight;
        aimWidth = displayedAimWidth;

        maxOffsetSquared = (int) Math.pow((aimWidth - displayedBubbleWidth) / 2, 2);

        // Base bounds centre the bubble; onDraw adds the tilt offset to them.
        bubbleLeftBase = centerX - displayedBubbleWidth / 2;
        bubbleTopBase = centerY - displayedBubbleHeight / 2;
        bubbleRightBase = centerX + displayedBubbleWidth / 2;
        bubbleBottomBase = centerY + displayedBubbleHeight / 2;

        offsetX = 0;
        offsetY = 0;
    }


    public void setTilt(double pitch, double roll) {
        // Tilt values are scaled by the aim width, so with an aim of 100, pitch 0.3 and roll 0.4
        // give (30, 40).
        offsetX = (int) (pitch * aimWidth);
        offsetY = (int) (roll * aimWidth);
        double offsetSquared = offsetX * offsetX + offsetY * offsetY;
        if (offsetSquared > maxOffsetSquared) {
            // Both parts are scaled by the same factor, keeping the direction while pulling the
            // length back to the limit: (30, 40) has length 50, over the 40 allowed, and becomes
            // (24, 32).
            offsetX = (int) (Math.sqrt(maxOffsetSquared) * offsetX / Math.sqrt(offsetSquared));
            offsetY = (int) (Math.sqrt(maxOffsetSquared) * offsetY / Math.sqrt(offsetSquared));
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.rotate(rotationDegrees, centerX, centerY);

        circleDrawable.setBounds(0, 0, viewWidth, viewHeight);
        circleDrawable.draw(canvas);

        // The axes are crossed: the roll offset moves the bubble sideways and the pitch offset
        // moves it up and down.
        bubbleDrawable.setBounds(bubbleLeftBase + offsetY, bubbleTopBase + offsetX, bubbleRightBase + offsetY, bubbleBottomBase + offsetX);
        bubbleDrawable.draw(canvas);

        // Drawn last so the aim sits on top of the bubble.
        aimDrawable.setBounds(aimLeft, aimTop, aimRight, aimBottom);
        aimDrawable.draw(canvas);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the constructor's fixed size and ignores the parent's measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
