/*
 * Draws a plumb-bob awl hanging from the top centre of the screen, swung by one angle and resized
 * by another. setAngles stores both angles and requests a redraw. onDraw divides the swing by
 * computeDamping(tilt) to get the rotation, and sizes the image by computeScale(-tilt). The base
 * size is two thirds of Plumb.screenHeight tall, keeping the drawable's aspect ratio.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;

public class PlumbAwlView extends View {

	private Drawable awlDrawable;
	private int awlHeight, awlWidth;
	private float swingAngle = 0, tiltAngle = 0;

	public PlumbAwlView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		awlDrawable = ctx.getResources().getDrawable(R.drawable.plumb_awl);

		int drawableWidth = awlDrawable.getMinimumWidth();
		int drawableHeight = awlDrawable.getMinimumHeight();

		awlHeight = (int) (Plumb.screenHeight * 2.0f / 3.0f);
		awlWidth = (int) (drawableWidth * 1.0f / drawableHeight * awlHeight);
	}

	/**
	 * The angle is clamped to plus or minus 20. Positive values give exp(angle*0.006), so 20 gives
	 * about 1.13. Zero and negative values give exp(angle*0.01), so 0 gives 1 and -20 gives about
	 * 0.82.
	 */
	private float computeScale(float angle) {
		if (angle > 0) {
			angle = angle > 20.0f ? 20.0f : angle;
			return (float) Math.exp(angle * 3.0 / 500.0);
		} else {
			angle = angle < -20.0f ? -20.0f : angle;
			return (float) Math.exp(angle * 2.0f / 200.0);
		}
	}

	/**
	 * Positive angles give exp(angle/80) with no clamp, e.g. 40 gives about 1.65. Zero and
	 * negative angles use the same clamped formula as computeScale's negative branch.
	 */
	private float computeDamping(float angle) {
		if (angle > 0) {
			return (float) Math.exp(angle / 80.0);
		} else {
			angle = angle < -20.0f ? -20.0f : angle;
			return (float) Math.exp(angle * 2.0f / 200.0);
		}
	}

	public void setAngles(float swingAngle, float tiltAngle) {
		this.swingAngle = swingAngle;
		this.tiltAngle = tiltAngle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pivot is the top edge at the horizontal screen centre, so the awl's tip stays fixed;
		// e.g. swing 10 with tilt 0 turns the canvas 8.5 degrees.
		canvas.rotate((float) (swingAngle * 0.85 / computeDamping(tiltAngle)), CarpenterTools.screenWidth / 2, 0.0f);
		// The tilt is negated, so a positive tilt shrinks the awl and a negative one enlarges it.
		float scale = computeScale(-tiltAngle);
		// Width and height are scaled by the same factor around the centre line, and the top edge
		// stays at 0.
		awlDrawable.setBounds(CarpenterTools.screenWidth / 2 - (int)(awlWidth * scale / 2), 0, CarpenterTools.screenWidth / 2 + (int)(awlWidth * scale / 2), (int) (awlHeight * scale));
		awlDrawable.draw(canvas);
	}

}
