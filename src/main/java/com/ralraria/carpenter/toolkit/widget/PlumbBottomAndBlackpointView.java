/*
 * Draws a plumb base image across the full screen width, with a black dot that moves with two tilt
 * angles. The constructor sets the drawn size and the dot's resting rectangle, centred
 * horizontally and 40.85% of the way down. setTiltOffset turns degrees into pixel offsets with a
 * tangent, clamps the vertical offset and requests a redraw; onDraw shifts the resting rectangle
 * by the stored offsets. onMeasure always reports the fixed size.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.tormerio.commons.utils.Logger;

public class PlumbBottomAndBlackpointView extends View {

	private Drawable blackPointDrawable, bottomDrawable;

	int drawWidth, drawHeight;

	private int pointLeft, pointTop, pointRight, pointBottom;

	private final int baseWidth, pivotY;
	private double pointX, pointY;

	public PlumbBottomAndBlackpointView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		blackPointDrawable = ctx.getResources().getDrawable(R.drawable.plumb_black_point);
		bottomDrawable = ctx.getResources().getDrawable(R.drawable.plumb_bottom_bg);

		int bottomIntrinsicHeight = bottomDrawable.getIntrinsicHeight();
		int bottomIntrinsicWidth = bottomDrawable.getIntrinsicWidth();
		drawWidth=CarpenterTools.screenWidth;
		// The height keeps the image's aspect ratio, e.g. a 1080 px screen and a 540x300 image
		// give 600.
		drawHeight=(int)(CarpenterTools.screenWidth*1.0f/bottomIntrinsicWidth*bottomIntrinsicHeight);

		Logger.debug("bottom bg bottomIntrinsicWidth:"+bottomIntrinsicWidth+",bottomIntrinsicHeight:"+bottomIntrinsicHeight+ " draw bg width:"+drawWidth+",height:"+drawHeight);

		int pointWidth = blackPointDrawable.getMinimumWidth();
		int pointHeight = blackPointDrawable.getMinimumHeight();
		
		baseWidth = drawWidth;
		// The dot's resting centre, e.g. 600 * 0.4085 gives 245.
		pivotY = (int) (drawHeight * 0.4085f);
		pointLeft = drawWidth / 2 - pointWidth / 2;
		pointTop = pivotY - pointHeight / 2;
		pointRight = drawWidth / 2 + pointWidth / 2;
		pointBottom = pivotY + pointHeight / 2;
		pointX = 0;
		pointY = 0;
	}

	public void setTiltOffset(float deltaX, float deltaY) {
		Logger.debug("jx: deltaX:"+deltaX+",deltaY:"+deltaY);
		double tanX = Math.tan(deltaX * Math.PI / 180);
		double tanY = Math.tan(deltaY * Math.PI / 180);
		// Horizontal offset is width * tan(deltaX) * 0.9, e.g. 1080 px and 10 degrees give about
		// 171 px; the vertical offset uses 0.6 instead.
		double x = baseWidth * tanX * 0.9;
		double y = baseWidth * tanY * 0.6;
		// Since onDraw subtracts y, positive y moves the dot up. The limits keep its centre
		// between 8.25% of the height (0.4085 - 0.326) and the bottom edge (0.4085 + 0.5915 =
		// 1.0).
		if (y > drawHeight * 0.326f) {
			y = drawHeight * 0.326f;
		} else if (y < -drawHeight * 0.59150004f) {
			y = -drawHeight * 0.59150004f;
		}
		pointX = x;
		pointY = y;
		Logger.debug("jx: mPointX" + this.pointX + ",mPointY:" + this.pointY);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bottomDrawable.setBounds(0, 0, drawWidth, drawHeight);
		bottomDrawable.draw(canvas);

		// The casts truncate toward zero.
		int offsetX = (int) pointX;
		int offsetY = (int) pointY;
		Logger.logWithTag("jx blackpoint", "offsetX = " + offsetX + ", offsetY = " + offsetY);
		// offsetY is subtracted because canvas y grows downward and a positive offset should raise
		// the dot.
		blackPointDrawable.setBounds(pointLeft + offsetX, pointTop - offsetY, pointRight + offsetX, pointBottom - offsetY);
		blackPointDrawable.draw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(drawWidth,drawHeight);
	}

}
