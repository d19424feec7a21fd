/*
 * Shows a landscape protractor whose needle follows a finger dragged over the dial image. The
 * needle angle is kept within 0 to 180 degrees and shown in degrees or radians. onCreate picks the
 * normal or reverse landscape layout from the tracked orientation or the saved setting, restores
 * the saved angle and attaches dialTouchListener. onLayoutReady then links OrientationTracker to
 * an OrientationSensor whose messages go to a MenuHandler. When refresh sees the other landscape
 * side, it swaps the layout, and a Timer task reattaches the touch listener to the new dial 800 ms
 * later. onPause saves the angle.
 */
package com.ralraria.carpenter.toolkit.protractor;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralraria.carpenter.toolkit.Carpenter;
import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.view2.LandscapeMenuBar;
import com.ralraria.carpenter.toolkit.view2.LandscapeReverseMenuBar;
import com.ralraria.carpenter.toolkit.cache.BitmapCache;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.widget.ProtractorHanderView;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;
import com.tormerio.commons.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class Protractor extends CarpenterTools {
	private ProtractorHanderView handerView;

	private RotateableXYTextView angleTextView;
	private ImageView backgroundView;

	/**
	 * Screen size in pixels, read once in onCreate. The touch math uses it to place the pivot of
	 * the dial.
	 */
	private int displayWidth;

	private int displayHeight;

	/**
	 * Needle angle in degrees. angleRadians follows it for the radian display.
	 */
	private double angle = 0;
	private double angleRadians = 0;
	private boolean inDegrees = true;

	/**
	 * Counts MOVE events since the last UP. The first 8 are ignored, so a tap does not move the
	 * needle.
	 */
	private int moveCount = 0;
	private View.OnTouchListener dialTouchListener;

	private View landscapeReverseMenuView;
	private View landscapeMenuView;

	/**
	 * Created in onCreate and cancelled in onDestroy.
	 */
	private Timer timer;

	private void setupAngleText() {
		angleTextView = (RotateableXYTextView) findViewById(R.id.angle_text);
		angleTextView.setDegreeMirrored(angle);
		angleTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inDegrees = !inDegrees;

				if (inDegrees)
					angleTextView.setDegreeMirrored(angle);
				else
					angleTextView.setRadianMirrored(angleRadians);
			}
		});
	}

	private void setupBackground() {
		backgroundView = (ImageView) findViewById(R.id.protractor_background);

		Drawable d = getResources().getDrawable(R.drawable.protractor);
		int height = d.getIntrinsicHeight();
		int width = d.getIntrinsicWidth();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
		params.height = displayHeight;
		// Scales the dial to the screen height while keeping the drawable's aspect ratio. Example:
		// a 400 by 800 drawable on a 480 pixel high screen gets a width of 400 / 800 * 480 = 240.
		params.width = (int) (width * 1.0f / height * displayHeight);
		View viewBG = findViewById(R.id.background);
		// Landscape loads both bitmaps through BitmapCache with 0, and LandscapeReverse with 180.
		// Any other orientation keeps the images the layout supplies.
		switch (orientation) {
			case Landscape:
				backgroundView.setImageDrawable(new BitmapDrawable(BitmapCache.loadBitmap(0, R.drawable.protractor)));
				viewBG.setBackgroundDrawable(new BitmapDrawable(BitmapCache.loadBitmap(0, R.drawable.protractor_background)));
				break;
			case LandscapeReverse:
				backgroundView.setImageDrawable(new BitmapDrawable(BitmapCache.loadBitmap(180, R.drawable.protractor)));
				viewBG.setBackgroundDrawable(new BitmapDrawable(BitmapCache.loadBitmap(180, R.drawable.protractor_background)));
				break;
		}
	}

	/**
	 * The Timer runs it on its own thread, so the views are touched on the UI thread. It is
	 * scheduled before refresh() calls setContentView, and the 800 ms delay lets it hook
	 * dialTouchListener onto the new layout's ImageView.
	 */
	private class BackgroundRefreshTask extends TimerTask {

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					backgroundView = (ImageView) findViewById(R.id.protractor_background);

					backgroundView.setOnTouchListener(dialTouchListener);
				}
			});
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		DeviceOrientation currentOrientation = toolComponent.getOrientation();
		// An unknown, unchanged, face-up or face-down orientation changes nothing. Portrait values
		// pass this check but fail the next one, so they change nothing either.
		if ((currentOrientation == null) || (currentOrientation == orientation) || (currentOrientation == DeviceOrientation.FaceUp)
				|| (currentOrientation == DeviceOrientation.FaceDown)) {
			return;
		}

		if ((currentOrientation == DeviceOrientation.Landscape) || (currentOrientation == DeviceOrientation.LandscapeReverse)) {
			menuBar = (LinearLayout) findViewById(R.id.menubar_box);
			// Records whether the menu was showing before its views are cleared for the new
			// layout.
			menuShowRequested = menuBar.getVisibility() == View.VISIBLE;
			menuBar.removeAllViews();

			orientation = currentOrientation;

			timer.schedule(new BackgroundRefreshTask(), 800);

			switch (orientation) {
				case Landscape:
					// 2 and 3 are the values onCreate reads back to pick Landscape or
					// LandscapeReverse when the tracker reports neither.
					CarpenterSettings.landscapeOrientation = 2;
					CarpenterSettings.portraitOrientation = 0;
					setContentView(R.layout.protractor_landscape);

					// The new layout holds new views, so the needle and the text are found again
					// and given the current angle.
					handerView = (ProtractorHanderView) findViewById(R.id.protractor_hander);

					handerView.setAngle(angle);
					setupAngleText();

					findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscape);
					break;
				case LandscapeReverse:
					CarpenterSettings.landscapeOrientation = 3;
					CarpenterSettings.portraitOrientation = 0;

					setContentView(R.layout.protractor_landscape_reverse);

					handerView = (ProtractorHanderView) findViewById(R.id.protractor_hander);
					handerView.setAngle(angle);
					setupAngleText();

					findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscapeReverse);
					break;
			}

			// Runs after setContentView, so it scales and fills the dial image of the new layout.
			setupBackground();

			handler.removeCallbacks(showMenuRunnable);
			// The menu comes back 650 ms after the swap.
			handler.postDelayed(showMenuRunnable, 650);
		}

	}

	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		// toolComponent must exist before the tracker is pointed at its settleHandler, and
		// messageHandler must be set before it is handed on.
		OrientationTracker.startListening(this);
		toolComponent = new OrientationSensor(this);
		OrientationTracker.setHandler(toolComponent.settleHandler, 0);
		messageHandler = new MenuHandler();
		toolComponent.setHandler(messageHandler, 0);
	}

	@Override
	public View createMenuView() {
		// One menu bar per landscape side, built on first use. Other orientations get none.
		switch (orientation) {
			case Landscape:
				if (landscapeMenuView == null)
					landscapeMenuView = new LandscapeMenuBar(this);
				return landscapeMenuView;
			case LandscapeReverse:
				if (landscapeReverseMenuView == null)
					landscapeReverseMenuView = new LandscapeReverseMenuBar(this);

				return landscapeReverseMenuView;
			default:
				return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("Protractor oncreate CarpenterUIDevice.mCurrentDeviceOrientation:" + OrientationTracker.currentOrientation);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		timer = new Timer();

		// The tracked orientation decides first. Otherwise the saved landscapeOrientation does: 1
		// and 2 both give Landscape, and 3 gives LandscapeReverse.
		if (OrientationTracker.currentOrientation == DeviceOrientation.Landscape) {
			CarpenterSettings.landscapeOrientation = 2;
			CarpenterSettings.portraitOrientation = 0;
			orientation = DeviceOrientation.Landscape;

			setContentView(R.layout.protractor_landscape);
		} else if (OrientationTracker.currentOrientation == DeviceOrientation.LandscapeReverse) {
			orientation = DeviceOrientation.LandscapeReverse;

			setContentView(R.layout.protractor_landscape_reverse);
			CarpenterSettings.landscapeOrientation = 3;
			CarpenterSettings.portraitOrientation = 0;
		} else {
			switch (CarpenterSettings.landscapeOrientation) {
				case 1:
				case 2:
					CarpenterSettings.landscapeOrientation = 2;
					CarpenterSettings.portraitOrientation = 0;
					orientation = DeviceOrientation.Landscape;
					setContentView(R.layout.protractor_landscape);
					break;
				case 3:
					CarpenterSettings.portraitOrientation = 0;
					orientation = DeviceOrientation.LandscapeReverse;
					setContentView(R.layout.protractor_landscape_reverse);
					CarpenterSettings.landscapeOrientation = 3;
					break;
			}

		}

		// Shows the menu for 10 seconds, unless an exit is pending, in which case the flag is
		// cleared instead.
		if (!Carpenter.exitRequested && Carpenter.toolsEnabled) {
			menuBar = (LinearLayout) findViewById(R.id.menubar_box);
			menuBar.removeAllViews();
			menuBar.addView(createMenuView());
			menuBar.setVisibility(View.VISIBLE);

			handler.removeCallbacks(hideMenuRunnable);
			handler.postDelayed(hideMenuRunnable, 10000);
		}
		else
			Carpenter.exitRequested = false;

		// Needs orientation, the layout and displayHeight set above.
		setupBackground();
		// The loaded angle drives both the text and the needle set below.
		angle = CarpenterSettings.loadProtractorAngle(this);
		angleRadians = Math.toRadians(angle);

		setupAngleText();

		handerView = (ProtractorHanderView) findViewById(R.id.protractor_hander);

		handerView.setAngle(angle);

		dialTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("test_lee", "event x preccision is " + event.getXPrecision() + ", x = " + event.getX());
				Log.d("test_lee", "event y preccision is " + event.getYPrecision() + ", y = " + event.getY());

				// Raw screen coordinates, which match a pivot derived from the display size rather
				// than from the view.
				float x = event.getRawX();
				float y = event.getRawY();

				Log.d("test_lee", "calculate x is " + x + ", y = " + y + ", screen height/2 is " + displayHeight / 2);
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						moveCount++;
						// The needle follows only from the ninth move on. Exactly 8 moves neither
						// turn the needle nor count as a tap.
						if (moveCount > 8) {
							// Angle of the touch point around the pivot at the vertical centre of the screen edge
							if (orientation == DeviceOrientation.Landscape) {
								// Landscape pivots at the left edge, at x = 0 and y =
								// displayHeight / 2. Example: a touch level with the pivot gives
								// atan2(0, x) = 0, so 90 degrees. A touch straight above it gives
								// -90 + 90 = 0, and one below it gives 180.
								angle = Math.toDegrees(Math.atan2(y - displayHeight / 2, x)) + 90;
								Log.d("test_lee", "*******landscape");
							} else {
								// LandscapeReverse pivots at the right edge and mirrors the angle,
								// so a touch level with the pivot again gives 90.
								angle = -Math.toDegrees(Math.atan2(y - displayHeight / 2, displayWidth - x)) + 90;
								Log.d("test_lee", "*******others");
							}

							angleRadians = Math.toRadians(angle);

							Log.d("test_lee", "angle is " + angle);

							if (angle < 0)
								angle = 0;
							if (angle > 180)
								angle = 180;

							if (inDegrees)
								angleTextView.setDegreeMirrored(angle);
							else
								angleTextView.setRadianMirrored(angleRadians);
							handerView.setAngle(angle);
						}

						break;
					}
					case MotionEvent.ACTION_UP:
						// Fewer than 8 moves count as a tap and open the menu as the menu key
						// would.
						if (moveCount < 8)
							onKeyDown(KeyEvent.KEYCODE_MENU, null);
						moveCount = 0;
						break;
				}
				// Consuming every event keeps the MOVE stream coming to this listener.
				return true;
			}

		};
		backgroundView.setOnTouchListener(dialTouchListener);

		onLayoutReady();

	}

	@Override
	protected void onPause() {
		// Saved as a float, which loadProtractorAngle reads back in the next onCreate.
		CarpenterSettings.saveProtractorState(this, (float) angle);

		super.onPause();
	}

	@Override
	protected void onResume() {
		CarpenterSettings.loadProtractorAngle(this);
		// Keeps the needle angle within 0 to 180 before the screen resumes.
		if (angle < 0)
			angle = 0;
		if (angle > 180)
			angle = 180;

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer's thread, and a re-bind still pending on it, end with the screen.
		timer.cancel();
		super.onDestroy();
	}

}
