/*
 * A View that draws a point image whose position follows two tilt angles given in degrees. The
 * constructor picks a vertical centre from CarpenterTools.screenHeight and centres the box
 * horizontally, setTilt turns the angles into pixel offsets with a tangent projection, and onDraw
 * shifts the box by those offsets. The new offsets show at the next onDraw, and setTilt requests
 * no redraw itself.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;

public class PlumbBlackPointView extends View {

	private Drawable pointDrawable;
	private int left, right, top, bottom;
	/**
	 * Also acts as the projection length in setTilt.
	 */
	private final int centerY;
	private double offsetX, offsetY;
	
	public PlumbBlackPointView(Context context, AttributeSet attrs) {
		super(context, attrs);

		pointDrawable = context.getResources().getDrawable(R.drawable.plumb_black_point);
		int pointWidth = pointDrawable.getMinimumWidth();
		int pointHeight = pointDrawable.getMinimumHeight();
		
		switch (CarpenterTools.screenHeight) {
		case 480:
			centerY = 395;
			break;
		case 800:
			centerY = 658;
			break;
		case 854:
			centerY = 713;
			break;
		default:
			centerY = 720;
			break;
		}
		
		// Horizontally centred on half of CarpenterTools.screenWidth.
		left = (CarpenterTools.screenWidth - pointWidth) / 2;
		top = centerY - pointHeight / 2;
		right = (pointWidth + CarpenterTools.screenWidth) / 2;
		bottom = centerY + pointHeight / 2;
		
		offsetX = 0.0;
		offsetY = 0.0;
	}

	public final void setTilt(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
		// Only y is clamped, to between -17 and 18 degrees; x passes through unchanged.
		if (offsetY > 18.0) offsetY = 18.0;
		else if (offsetY < -17.0) offsetY = -17.0;
		// For example, centerY 658 and x = 5° give 658 * tan 5° (about 0.0875) * 0.9, or about
		// 51.8 pixels.
		offsetX = centerY * Math.tan(offsetX * Math.PI / 180) * 0.90;
		offsetY = centerY * Math.tan(offsetY * Math.PI / 180) * 0.60;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Offsets are truncated to int, and y is subtracted so that a positive y moves the point
		// up.
		pointDrawable.setBounds(left + (int)offsetX, top - (int)offsetY, right + (int)offsetX, bottom - (int)offsetY);
		
		pointDrawable.draw(canvas);
	}
	
}
