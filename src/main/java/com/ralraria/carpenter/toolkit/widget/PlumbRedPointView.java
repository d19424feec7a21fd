/*
 * A View that draws a point image moved by two tilt angles in degrees and kept within a circle
 * around its resting position. From CarpenterTools.screenHeight, the constructor picks the centre,
 * the projection distance and the squared radius. setTilt projects the angles with a tangent,
 * pulls the result back onto the circle when it lies outside, and asks for a redraw. onDraw then
 * shifts the point's box by those offsets.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;

public class PlumbRedPointView extends View {

	private Drawable pointDrawable;
	private int left, right, top, bottom;
	private double offsetX, offsetY;
	
	private final int distance;
	/**
	 * The radius limit is stored squared; 1680 allows about 41 pixels.
	 */
	private final float maxRadiusSq;
	
	public PlumbRedPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		pointDrawable = context.getResources().getDrawable(R.drawable.plumb_red_point);
		int pointWidth = pointDrawable.getMinimumWidth();
		int pointHeight = pointDrawable.getMinimumHeight();
		
		// Every switch branch below overwrites these starting values.
		int viewCenterX = 372;
		int viewCenterY = 100;
		
		switch (CarpenterTools.screenHeight) {
		case 480:
			viewCenterX = 255;
			viewCenterY = 100;
			distance = 150;
			maxRadiusSq = 1680.0f;
			break;
		case 800:
			viewCenterX = 372;
			viewCenterY = 168;
			distance = 260;
			maxRadiusSq = 3880.0f;
			break;
		case 854:
			viewCenterX = 372;
			viewCenterY = 205;
			distance = 250;
			maxRadiusSq = 3800.0f;
			break;
		default:
			viewCenterX = 350;
			viewCenterY = 100;
			distance = 150;
			maxRadiusSq = 1680.0f;
			break;
		}
		
		left = viewCenterX - pointWidth / 2;
		top = viewCenterY - pointHeight / 2;
		right = viewCenterX + pointWidth / 2;
		bottom = viewCenterY + pointHeight / 2;
		
		offsetX = 0.0;
		offsetY = 0.0;
	}

	public final void setTilt(float x, float y) {
		// For example, distance 150 and x = 10° give 150 * tan 10° (about 0.176), or about 26.4
		// pixels.
		offsetX = distance * Math.tan(x * Math.PI / 180);
		offsetY = distance * Math.tan(y * Math.PI / 180);
		
		// Keep the point inside the allowed circle
		double distSquared = offsetX * offsetX + offsetY * offsetY;
		// A zero offset never reaches the division, because 0 is not greater than maxRadiusSq.
		if (distSquared > maxRadiusSq) {
			// Both parts are scaled by the same factor, so the direction stays the same and the
			// length becomes the radius; with (60, 0) and 1680, x becomes about 41.
			offsetX = Math.sqrt(maxRadiusSq) * offsetX / Math.sqrt(distSquared);
			offsetY = Math.sqrt(maxRadiusSq) * offsetY / Math.sqrt(distSquared);
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Offsets are truncated to int, and y is subtracted so that a positive y moves the point
		// up on the canvas.
		pointDrawable.setBounds(left + (int)offsetX, top - (int)offsetY, right + (int)offsetX, bottom - (int)offsetY);
		pointDrawable.draw(canvas);
	}
	
}
