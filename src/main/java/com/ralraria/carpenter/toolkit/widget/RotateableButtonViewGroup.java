/*
 * A LinearLayout that builds one RotateableButtonView from its own attributes, adds it as a child
 * and makes itself clickable. onInterceptTouchEvent lets events within 100 px of its bounds pass
 * as usual, and takes any event farther out away from the child.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RotateableButtonViewGroup extends LinearLayout {
    RotateableButtonView button;
    private final int touchMargin = 100;

    public RotateableButtonViewGroup(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        button = new RotateableButtonView(ctx, attr);
        addView(button);
        setClickable(true);
    }

    public RotateableButtonView getRotateableButtonView(){
        return button;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (x < -touchMargin
                || x >= this.getWidth() + touchMargin
                || y < -touchMargin
                || y >= this.getHeight() + touchMargin) {
            // Returning true intercepts, so the rest of the gesture goes to this group's
            // onTouchEvent instead of the button.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
