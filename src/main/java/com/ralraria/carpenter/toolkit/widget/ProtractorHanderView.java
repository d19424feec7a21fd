/*
 * Draws a protractor's pointer, turned by an angle set from outside, where 90 means no rotation.
 * The constructor sizes the pointer in proportion to the protractor image scaled to the display
 * height, and places its rectangle vertically centred on pivotY with its left edge past x = 0.
 * onDraw turns the canvas about (0, pivotY), after first flipping it 180 degrees about the screen
 * centre for orientation 3.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;

public class ProtractorHanderView extends View {
    private final String namespace = "http://com.ralraria.cn";

	private Drawable handerDrawable;

	private float handerWidth, handerHeight, pivotX, pivotY;
	private int handerLeft, handerTop, handerRight, handerBottom;
	private float angle = 90;
    private int orientation = 2;

	public ProtractorHanderView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		final float screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		handerDrawable = ctx.getResources().getDrawable(R.drawable.protractor_hander);
		Drawable protractorDrawable = ctx.getResources().getDrawable(R.drawable.protractor);

        orientation = attr.getAttributeIntValue(namespace, "orientation", 2);

		int handerDrawableWidth = handerDrawable.getIntrinsicWidth();
		int handerDrawableHeight = handerDrawable.getIntrinsicHeight();

		int protractorHeight = protractorDrawable.getIntrinsicHeight();

		// inJustDecodeBounds reads only the bitmap's dimensions without allocating pixels; rate
		// then maps that bitmap's pixels to screen pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.protractor, options);

		float rate = screenHeight / options.outHeight;
		
		// The pointer takes the same share of the screen height as it has of the protractor image,
		// e.g. 400 of 800 on a 1920 px screen gives 960.
		handerHeight = handerDrawableHeight * 1.0f / protractorHeight * screenHeight;
		// The width keeps the pointer drawable's aspect ratio.
		handerWidth = handerDrawableWidth * 1.0f / handerDrawableHeight * handerHeight;
		pivotX = CarpenterTools.screenWidth *1.0f / 2.0f;
		pivotY = CarpenterTools.screenHeight *1.0f / 2.0f;

        // The left edge starts 135 bitmap pixels, scaled by rate, left of the origin; e.g. rate 2
        // gives -270.
        handerLeft = (int)-(rate* 135.0f);
		handerTop = (int) (pivotY - handerHeight / 2);
		handerRight = (int) (handerLeft + handerWidth);
		handerBottom = (int) (pivotY + handerHeight / 2);
	}

	public void setAngle(double angle) {
		this.angle = (float) angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // The flip is applied before the angle rotation, so the whole pointer drawing is mirrored
        // through the screen centre.
        if(orientation==3) canvas.rotate(180, pivotX, pivotY);
		// The angle is measured from 90, e.g. 120 turns the pointer 30 degrees clockwise about the
		// point (0, pivotY).
		canvas.rotate(angle -90, 0, pivotY);
		handerDrawable.setBounds(handerLeft, handerTop, handerRight, handerBottom);
		handerDrawable.draw(canvas);
	}

}
