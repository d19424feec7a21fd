/*
 * A LinearLayout whose content is scrolled vertically by its own Scroller, which uses a
 * decelerating curve. On each redraw pass, computeScroll copies the scroller's current Y into the
 * view's scroll position.
 */
package com.ralraria.carpenter.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLinearLayout extends LinearLayout {
	Scroller scroller;

	public ScrollLinearLayout(Context context) {
		super(context);
		// Factor 2 makes the scroll slow down more sharply near its end than the default of 1.
		scroller = new Scroller(context.getApplicationContext(),
				new DecelerateInterpolator(2));
	}

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context.getApplicationContext(),
				new DecelerateInterpolator(2));
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Returns true only while a scroll is in progress. The X position stays pinned at 0.
		if(scroller.computeScrollOffset()){
			Log.d("ScrollLinearLayout","getCurrY = " + scroller.getCurrY());
			scrollTo(0, scroller.getCurrY());
		}
	}
	
	
}
