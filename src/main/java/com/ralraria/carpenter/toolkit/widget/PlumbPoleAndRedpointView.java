/*
 * Draws a crosshair image with a circle centred on it, and a red dot that moves with two tilt
 * angles but stays within the circle's radius. Sizes are the drawables' intrinsic pixels, and the
 * view measures as the crosshair size. setTiltAngles turns each angle into pendulumLength *
 * tan(angle), pulls a point that falls outside back onto the rim, then requests a redraw.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.R;
import com.tormerio.commons.utils.Logger;

public class PlumbPoleAndRedpointView extends View {

	private Drawable redPointDrawable, circleDrawable, forkDrawable;
	int circleWidth, circleHeight, forkWidth, forkHeight;
	Paint paint;
	private int redPointLeft, redPointTop, redPointRight, redPointBottom;
	private int circleLeft, circleRight, circleTop, circleBottom;

	private double pointX, pointY;
	private int pendulumLength;
	private float redRadiusSquared;

	public PlumbPoleAndRedpointView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		redPointDrawable = ctx.getResources().getDrawable(R.drawable.plumb_red_point);
		circleDrawable = ctx.getResources().getDrawable(R.drawable.plumb_coordinate_circle);
		forkDrawable = ctx.getResources().getDrawable(R.drawable.plumb_coordinate_fork);
		circleHeight = circleDrawable.getIntrinsicHeight();
		circleWidth = circleDrawable.getIntrinsicWidth();
		forkHeight = forkDrawable.getIntrinsicHeight();
		forkWidth = forkDrawable.getIntrinsicWidth();
		Logger.debug("circle height:"+circleHeight+",width:"+circleWidth);
		Logger.debug("fork height:"+forkHeight+",width:"+forkWidth);
		// Centres the circle inside the crosshair box, e.g. a 300 px box and a 200 px circle give
		// left 50.
		circleLeft = (forkWidth - circleWidth) / 2;
		circleRight = circleLeft + circleWidth;
		circleTop = (forkHeight - circleHeight) / 2;
		circleBottom = circleTop + circleHeight;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		int drawableWidth = redPointDrawable.getMinimumWidth();
		int drawableHeight = redPointDrawable.getMinimumHeight();

		// The red dot's resting rectangle is centred on the circle's centre.
		redPointLeft = circleWidth / 2 - drawableWidth / 2 + circleLeft;
		redPointTop = circleHeight / 2 - drawableHeight / 2 + circleTop;
		redPointRight = circleWidth / 2 + drawableWidth / 2 + circleLeft;
		redPointBottom = circleHeight / 2 + drawableHeight / 2 + circleTop;
		// With the length equal to the circle height, a 45 degree tilt would move the dot by that
		// height before clamping.
		pendulumLength = circleHeight;
		// Integer arithmetic runs left to right, e.g. width 200 gives 100 * 200 / 2 = 10000, the
		// square of radius 100.
		redRadiusSquared = circleWidth / 2 * circleWidth / 2;

		pointX = 0;
		pointY = 0;

	}

	public void setTiltAngles(float angleX, float angleY) {
		Logger.info("move angle x:" + angleX + ", y:" + angleY);
		// E.g. length 200 and 10 degrees give about 35.3 px.
		pointX = pendulumLength * Math.tan(angleX * Math.PI / 180);
		pointY = pendulumLength * Math.tan(angleY * Math.PI / 180);
		Logger.info("mPointX:" + pointX + ", mPointY:" + pointY + ", RED_R2:" + redRadiusSquared);
		double distSquared = pointX * pointX + pointY * pointY;
		// Scaling both coordinates by radius over distance keeps the direction and puts the point
		// on the rim, e.g. radius 100 turns (120, 160) into (60, 80).
		if (distSquared > redRadiusSquared) {
			pointX = Math.sqrt(redRadiusSquared) * pointX / Math.sqrt(distSquared);
			pointY = Math.sqrt(redRadiusSquared) * pointY / Math.sqrt(distSquared);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle goes first and the crosshair over it, and the red dot is drawn last so it
		// stays on top.
		circleDrawable.setBounds(circleLeft, circleTop, circleRight, circleBottom);
		circleDrawable.draw(canvas);

		forkDrawable.setBounds(0, 0, forkWidth, forkHeight);
		forkDrawable.draw(canvas);

		// y is subtracted so that a positive angleY moves the dot up.
		redPointDrawable.setBounds(redPointLeft + (int) pointX, redPointTop - (int) pointY, redPointRight + (int) pointX, redPointBottom - (int) pointY);
		redPointDrawable.draw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size that super.onMeasure chose with the crosshair's intrinsic size.
		setMeasuredDimension(forkWidth, forkHeight);
	}

}
