/*
 * The same touch-margin LinearLayout as RotateableButtonViewGroup, but it wraps one
 * RotateableMultiButtonView and passes setFocusState on to it. Events more than 100 px outside its
 * bounds are intercepted and never reach the button.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RotateableMultiButtonViewGroup extends LinearLayout {
	private RotateableMultiButtonView button;
	private final int touchMargin = 100;

	public RotateableMultiButtonViewGroup(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		button = new RotateableMultiButtonView(ctx, attr);
		addView(button);
		setClickable(true);
	}
	
	/**
	 * Only forwards the call, so it follows the button's current pair.
	 */
	public void setFocusState(boolean on) {
		button.setFocusState(on);
	}
	
	public RotateableMultiButtonView getRotateableMultiButtonView(){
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
			// Returning true takes the gesture from the child button.
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
