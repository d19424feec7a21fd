/*
 * Draws a circular level vial: a ring image about 94% of the screen width, a bubble image that
 * slides sideways, and a fixed centre line, all turned together by an angle chosen from the
 * layout's orientation attribute. The constructor works out every size and rectangle once, from
 * the drawables' intrinsic sizes and Surface.screenWidth. setBubbleOffset and setBubbleMode change
 * only the offset or the bubble image, then request a redraw. onDraw clamps the offset before
 * placing the bubble, and onMeasure always reports the fixed size.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.levelbar.BubbleMode;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;

public class LevelCircleBubbleView extends View {
    private final String namespace = "http://com.ralraria.cn";

    Context context;


    private Drawable circleDrawable;
    private Drawable bubbleDrawable, lineDrawable;
    private float scale;
    private int orientation = 2;

    private int rotation;
    private final int width, height, centerX, centerY;
    private int bubbleLeft, bubbleTop, bubbleRight, bubbleBottom;
    private int lineLeft, lineTop, lineRight, lineBottom;
    private int bubbleOffset;
    private int maxBubbleOffset;
    private final int offsetRange;

    public LevelCircleBubbleView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.context = ctx;
        // Orientation 1 gives no rotation, 2 gives 90 degrees and 3 gives -90; any other value
        // leaves rotation at its default of 0.
        orientation = attr.getAttributeIntValue(namespace, "orientation", 2);
        circleDrawable = ctx.getResources().getDrawable(R.drawable.level_circle);
        bubbleDrawable = ctx.getResources().getDrawable(R.drawable.level_bubble);
        lineDrawable = ctx.getResources().getDrawable(R.drawable.level_line);

        int drawableWidth = circleDrawable.getIntrinsicWidth();
        int drawableHeight = circleDrawable.getIntrinsicHeight();

        // The height keeps the ring's aspect ratio, and scale maps drawable pixels to view pixels
        // for the bubble and line too; e.g. a 1000 px screen and a 500x400 drawable give width
        // 940, height 752 and scale 1.88.
        width = (int)(Surface.screenWidth * 0.94F);
        height = (int) (drawableHeight * 1.0f / drawableWidth * width);
        scale = 1.0f * width / drawableWidth;

        switch (orientation) {
            case 1:
                rotation = 0;
                break;
            case 2:
                rotation = 90;
                break;
            case 3:
                rotation = -90;
                break;
        }

        int bubbleWidth = bubbleDrawable.getIntrinsicWidth();
        int bubbleHeight = bubbleDrawable.getIntrinsicHeight();

        int lineWidth = lineDrawable.getIntrinsicWidth();
        int lineHeight = lineDrawable.getIntrinsicHeight();

        centerX = width / 2;
        centerY = height / 2;

        // The bubble and line rectangles are centred on the view centre; later only the bubble
        // moves, and only sideways.
        bubbleLeft = centerX - (int) (bubbleWidth * scale) / 2;
        bubbleTop = centerY - (int) (bubbleHeight * scale) / 2;
        bubbleRight = centerX + (int) (bubbleWidth * scale) / 2;
        bubbleBottom = centerY + (int) (bubbleHeight * scale) / 2;

        lineLeft = centerX - (int) (lineWidth * scale) / 2;
        lineTop = centerY - (int) (lineHeight * scale) / 2;
        lineRight = centerX + (int) (lineWidth * scale) / 2;
        lineBottom = centerY + (int) (lineHeight * scale) / 2;
        // Because offsetRange equals width, setBubbleOffset takes its argument as a fraction of
        // the view width.
        offsetRange = width;

        // The bubble may move at most 20% of the width from centre, e.g. 188 px for a 940 px view.
        maxBubbleOffset = (int) (width * 0.2f);
    }

    public void setBubbleOffset(float offset) {
        // E.g. 0.1 on a 940 px view gives 94 px; the int cast truncates toward zero.
        bubbleOffset = (int) (offset * offsetRange);
        invalidate();
    }

    public void setBubbleMode(BubbleMode mode, DeviceOrientation orientation) {
        // Each branch loads a new drawable; a mode matching none of the three keeps the current
        // bubble image.
        if (mode == BubbleMode.Upright) {
                bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble);
        }else if(mode == BubbleMode.UpsideDown){
                bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble_reverse);
        } else if (mode == BubbleMode.FaceUp) {
                bubbleDrawable = context.getResources().getDrawable(R.drawable.level_bubble);
        }
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating about the centre turns all three drawings at once, so the same rectangles serve
        // every orientation.
        canvas.rotate(rotation, centerX, centerY);
        circleDrawable.setBounds(0, 0, width, height);
        circleDrawable.draw(canvas);

        // Clamps to plus or minus maxBubbleOffset and stores the result, e.g. 250 becomes 188 and
        // -250 becomes -188 when the limit is 188.
        bubbleOffset = Math.abs(bubbleOffset) < maxBubbleOffset ? bubbleOffset : bubbleOffset > 0 ? maxBubbleOffset : -maxBubbleOffset;
        bubbleDrawable.setBounds(bubbleLeft + bubbleOffset, bubbleTop, bubbleRight + bubbleOffset, bubbleBottom);
        bubbleDrawable.draw(canvas);

        // The line is drawn last so that it stays on top of the bubble.
        lineDrawable.setBounds(lineLeft, lineTop, lineRight, lineBottom);
        lineDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size from the constructor is always used.
        setMeasuredDimension(width, height);
    }
}
