/*
 * A custom View that draws a bubble image inside a fixed box and slides it along one axis
 * according to a tilt value. The constructor reads an integer "orientation" attribute, which picks
 * both the starting image and the axis of movement: portrait moves the bubble sideways, and both
 * landscape values move it up and down. It also sets the box centre, maxOffset and tiltRange from
 * CarpenterTools.screenHeight, which is read only once, when the view is built. setTilt turns a
 * tilt into a pixel offset and asks for a redraw, onDraw limits that offset and places the image,
 * and setMode swaps the image without moving the box.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.levelbar.BubbleMode;

public class LevelBubbleView extends View {

	// Values of the "orientation" layout attribute
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	private static final int ORIENTATION_LANDSCAPE_REVERSE = 3;

	/**
	 * Kept so that setMode can load new drawables after construction.
	 */
	private Context context;
	private Drawable bubbleDrawable;
	/**
	 * The bubble's resting box in view coordinates, fixed in the constructor; onDraw shifts a copy
	 * of it by offset along one axis.
	 */
	private int left, right, top, bottom;
	/**
	 * The constructor always overwrites this with the attribute value.
	 */
	private int orientation = ORIENTATION_LANDSCAPE;
	
	private final String attributeNamespace = 
		"http://com.ralraria.cn";
	
	/**
	 * Signed pixel shift along the movement axis; setTilt writes it and onDraw clamps it.
	 */
	private int offset;
	private int maxOffset;
	/**
	 * Pixels per unit of tilt, e.g. tiltRange 280 and tilt 0.1 give an offset of 28.
	 */
	private final int tiltRange;
	
	public LevelBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// When the attribute is absent, the view falls back to portrait.
		this.orientation = attrs.getAttributeIntValue(attributeNamespace, "orientation", ORIENTATION_PORTRAIT);
		switch (orientation) {
		case ORIENTATION_PORTRAIT:
			bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_portrait);
			break;
		case ORIENTATION_LANDSCAPE:
			bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_landscape);
			break;
		case ORIENTATION_LANDSCAPE_REVERSE:
			bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_landscape_reverse);
			break;
		}
		// The drawable's minimum size serves as the bubble size for the box.
		int bubbleWidth = bubbleDrawable.getMinimumWidth();
		int bubbleHeight = bubbleDrawable.getMinimumHeight();
		
		int viewCenterX = 0;
		int viewCenterY = 0;
		
		// Centre, maxOffset and tiltRange are picked by the value of CarpenterTools.screenHeight; unlisted
		// values take the default branch. Because tiltRange is final, every branch must assign it
		// exactly once.
		switch (CarpenterTools.screenHeight) {
		case 320:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 120;
				viewCenterY = 150;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 120;
				viewCenterY = 170;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 120;
				viewCenterY = 150;
				break;
			}
			maxOffset = 45;
			tiltRange = 250;
			break;
		case 400:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 120;
				viewCenterY = 188;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 111;
				viewCenterY = 213;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 129;
				viewCenterY = 174;
				break;
			}
			maxOffset = 55;
			tiltRange = 280;
			break;
		case 432:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 120;
				viewCenterY = 200;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 115;
				viewCenterY = 229;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 125;
				viewCenterY = 203;
				break;
			}
			maxOffset = 55;
			tiltRange = 280;
			break;
		case 480:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 160;
				viewCenterY = 219;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 161;
				viewCenterY = 253;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 158;
				viewCenterY = 226;
				break;
			}
			maxOffset = 78;
			tiltRange = 300;
			break;
		case 640:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				// Here and in the 825 and default branches the centre is derived from
				// CarpenterTools.screenWidth and CarpenterTools.screenHeight rather than fixed numbers.
				viewCenterX = CarpenterTools.screenWidth / 2;
				// Worked example: in this branch screenHeight is 640, so portrait gets viewCenterY
				// = 320 + 4 = 324; with a screenWidth of 360, viewCenterX would be 180.
				viewCenterY = CarpenterTools.screenHeight / 2 + 4;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = CarpenterTools.screenWidth / 2 - 10;
				viewCenterY = CarpenterTools.screenHeight / 2 + 9;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = CarpenterTools.screenWidth / 2 + 10;
				viewCenterY = CarpenterTools.screenHeight / 2 - 9;
				break;
			}
			maxOffset = 50;
			tiltRange = 450;
			break;
		case 800:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 239;
				viewCenterY = 395;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 242;
				viewCenterY = 412;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 238;
				viewCenterY = 388;
				break;
			}
			maxOffset = 94;
			tiltRange = 450;
			break;
		case 825:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = CarpenterTools.screenWidth / 2;
				viewCenterY = CarpenterTools.screenHeight / 2 - 7;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = CarpenterTools.screenWidth / 2 + 1;
				viewCenterY = CarpenterTools.screenHeight / 2 + 10;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = CarpenterTools.screenWidth / 2 - 1;
				viewCenterY = CarpenterTools.screenHeight / 2 - 10;
				break;
			}
			maxOffset = 94;
			tiltRange = 450;
			break;
		case 854:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = 239;
				viewCenterY = 422;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = 242;
				viewCenterY = 441;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = 238;
				viewCenterY = 415;
				break;
			}
			maxOffset = 100;
			tiltRange = 500;
			break;
		default:
			switch (orientation) {
			case ORIENTATION_PORTRAIT:
				viewCenterX = CarpenterTools.screenWidth / 2;
				viewCenterY = CarpenterTools.screenHeight / 2;
				break;
			case ORIENTATION_LANDSCAPE:
				viewCenterX = CarpenterTools.screenWidth / 2;
				viewCenterY = CarpenterTools.screenHeight / 2 + 10;
				break;
			case ORIENTATION_LANDSCAPE_REVERSE:
				viewCenterX = CarpenterTools.screenWidth / 2;
				viewCenterY = CarpenterTools.screenHeight / 2 - 10;
				break;
			}
			maxOffset = 94;
			tiltRange = 450;
			break;
		}
		// Integer division halves an odd size downward, so a 31-pixel bubble gets a box from
		// centre-15 to centre+15, which is 30 pixels wide.
		left = viewCenterX - bubbleWidth / 2;
		top = viewCenterY - bubbleHeight / 2;
		right = viewCenterX + bubbleWidth / 2;
		bottom = viewCenterY + bubbleHeight / 2;
		
		// The bubble starts at the box centre until the first setTilt.
		offset = 0;
	}
	
	/**
	 * Moves the bubble by the given tilt; the offset is clamped when drawn.
	 */
	public final void setTilt(float tilt) {
		// Reverse landscape negates the offset, so the bubble moves the opposite way along the
		// same vertical axis; tiltRange 450 and tilt 0.1 give -45.
		if (orientation == ORIENTATION_LANDSCAPE_REVERSE) {
			offset = - (int) (tiltRange * tilt);
		} else {
			// The int cast truncates toward zero, so 250 * 0.003 = 0.75 becomes 0 and a very small
			// tilt leaves the bubble still.
			offset = (int) (tiltRange * tilt);
		}
		
		invalidate();
	}
	
	/**
	 * Only the drawable changes; the box, orientation, tiltRange and maxOffset keep their
	 * constructor values. UpsideDown ignores deviceOrientation, and any other BubbleMode keeps
	 * the current drawable.
	 */
	public final void setMode(BubbleMode mode, DeviceOrientation deviceOrientation) {
		if (mode == BubbleMode.Upright) {
			// A null deviceOrientation here throws NullPointerException, because a Java switch on
			// an enum throws on null.
			switch (deviceOrientation) {
			case Landscape:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble_landscape);
				break;
			case LandscapeReverse:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble_landscape_reverse);
				break;
			case Portrait:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble_portrait);
				break;
			}
		} else if (mode == BubbleMode.UpsideDown) {
			bubbleDrawable = context.getResources().getDrawable(R.drawable.level_thinbubble_portrait_reverse);
		} else if (mode == BubbleMode.FaceUp) {
			switch (deviceOrientation) {
			case Landscape:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_landscape);
				break;
			case LandscapeReverse:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_landscape_reverse);
				break;
			case Portrait:
				bubbleDrawable = context.getResources().getDrawable(R.drawable.level_fatbubble_portrait);
				break;
			}
		}
		// The new drawable has no bounds of its own until the next onDraw calls setBounds on it.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clamp is written back to the field, so after a draw |offset| is at most maxOffset;
		// with maxOffset 55, 70 becomes 55, -70 becomes -55, and 55 stays 55.
		offset = Math.abs(offset) < maxOffset ? offset : offset > 0 ? maxOffset : -maxOffset;
		
		switch (orientation) {
		case ORIENTATION_PORTRAIT:
			// Portrait shifts the box horizontally; a positive offset moves it right.
			bubbleDrawable.setBounds(left + offset, top, right + offset, bottom);
			break;
		case ORIENTATION_LANDSCAPE:
			// Landscape shifts the box vertically; a positive offset moves it down, since canvas y
			// grows downward.
			bubbleDrawable.setBounds(left, top + offset, right, bottom + offset);
			break;
		case ORIENTATION_LANDSCAPE_REVERSE:
			// This uses the same shift as landscape; the reversed direction comes only from the
			// sign flip in setTilt.
			bubbleDrawable.setBounds(left, top + offset, right, bottom + offset);
			break;
		}
		
		bubbleDrawable.draw(canvas);
	}

}
