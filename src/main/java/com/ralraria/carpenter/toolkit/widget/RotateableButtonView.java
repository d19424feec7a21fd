/*
 * Draws a button image turned by a degree value from the layout, swapping between normal and focus
 * images in setFocusState. onMeasure picks the size from the drawable's minimum size or from a
 * percentage of Plumb.screenWidth, and swaps width and height for exactly 90 or -90. For those two
 * angles onDraw rotates about the origin, then translates to bring the image back into the view.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralraria.carpenter.toolkit.plumbbob.Plumb;

public class RotateableButtonView extends View {
    public final String namespace = "http://com.ralraria.cn";
    /**
     * The value -1 stands for an absent resource attribute and is checked before any drawable is
     * loaded.
     */
    protected int unsetResource = -1;
    public Context context;

    public float rotateDegrees;

    public int normalButton, focusButton;

    public Drawable buttonDrawable;

    private int buttonWidth, buttonHeight;

    private float widthPercent;

    public RotateableButtonView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.context = ctx;

        rotateDegrees = attr.getAttributeFloatValue(namespace, "rotateDegrees", 0);

        normalButton = attr.getAttributeResourceValue(namespace, "normalButton", unsetResource);

        focusButton = attr.getAttributeResourceValue(namespace, "focusButton", unsetResource);

        // Zero means the drawable's own minimum size is used.
        widthPercent = attr.getAttributeIntValue(namespace, "widthPercent" , 0);

        // onMeasure and onDraw use buttonDrawable directly, so normalButton must be set before the
        // first layout pass.
        if (normalButton != unsetResource) {
            buttonDrawable = ctx.getResources().getDrawable(normalButton);
        }
    }

    public void setFocusState(boolean on) {
        Log.w("change state", "is");
        // If the resource for the requested state is absent, the current drawable stays.
        if (on) {
            if (focusButton != unsetResource) {
                buttonDrawable = context.getResources().getDrawable(focusButton);
            }
        } else {
            if (normalButton != unsetResource) {
                buttonDrawable = context.getResources().getDrawable(normalButton);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After rotate(90) and translate(0, -h), a point drawn at (x, y) appears at (h - y, x), so
        // the image fills the swapped h-by-w bounds.
        if(rotateDegrees==90){
            canvas.rotate(rotateDegrees, 0, 0);
            canvas.translate(0, -buttonHeight);
        }else if(rotateDegrees==-90){
            canvas.rotate(rotateDegrees, 0, 0);
            canvas.translate(-buttonWidth, 0);
        }else {
            // Any other angle turns the image about its own centre without changing the bounds.
            canvas.rotate(rotateDegrees, buttonWidth / 2, buttonHeight / 2);
        }
        buttonDrawable.setBounds(0, 0, buttonWidth, buttonHeight);
        buttonDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        buttonHeight = buttonDrawable.getMinimumHeight();
        buttonWidth = buttonDrawable.getMinimumWidth();
        if (widthPercent != 0) {
            // E.g. a 1080 px screen at 25% gives width 270, and a 100x40 drawable then gives
            // height 108.
            buttonWidth = (int) (Plumb.screenWidth * widthPercent / 100);
            buttonHeight = (int) (buttonDrawable.getMinimumHeight() * 1.0 / buttonDrawable.getMinimumWidth() * buttonWidth);
        }
        // Only exact 90 or -90 swap the measured width and height.
        if (rotateDegrees == 90 || rotateDegrees == -90) {
            setMeasuredDimension(buttonHeight, buttonWidth);
        } else
            setMeasuredDimension(buttonWidth, buttonHeight);
    }
}
