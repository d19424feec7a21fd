/*
 * Draws one drawable, chosen and rotated by attributes in a custom namespace, at the drawable's
 * minimum size. onMeasure records that size and onDraw relies on it. An angle of exactly -90 swaps
 * width and height so the image lies in a turned box, while any other angle rotates it about its
 * centre inside an unchanged box.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.R;

/** Rotateable View for free rotating. */

public class RotateableView extends View {

    private final String namespace = "http://com.ralraria.cn";
    private Context context;
    private Drawable drawable;
    private int backgroundResId;
    private float rotateDegrees;
    private int measuredHeight;
    private int measuredWidth;


    public RotateableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        // Falls back to R.drawable.icon when the attribute is absent.
        backgroundResId = attributeSet.getAttributeResourceValue(namespace, "background", R.drawable.icon);
        drawable = context.getResources().getDrawable(backgroundResId);

        rotateDegrees = attributeSet.getAttributeFloatValue(namespace, "rotateDegrees", 0f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotateDegrees == -90) {             // 横竖屏转化
            canvas.rotate(rotateDegrees, 0, 0);
            // After rotating -90 about the origin, shifting by minus the width maps drawable point
            // (x, y) to screen (y, width - x), so a 100x50 image fills a 50-wide, 100-tall area
            // from the top-left.
            canvas.translate(-measuredWidth, 0);
        } else {
            canvas.rotate(rotateDegrees, measuredWidth / 2, measuredHeight / 2);
        }
        drawable.setBounds(0, 0, measuredWidth, measuredHeight);
        drawable.draw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = drawable.getMinimumHeight();
        measuredWidth = drawable.getMinimumWidth();
        if (rotateDegrees == -90) {         // 横竖屏转化
            setMeasuredDimension(measuredHeight, measuredWidth);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
    
}
