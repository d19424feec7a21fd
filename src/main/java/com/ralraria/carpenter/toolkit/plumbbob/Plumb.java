/*
 * Turns accelerometer readings into two tilt angles for a plumb bob screen. onCreate wires the
 * views and builds a listener that low-pass filters each reading into the static orientationValues
 * and then calls updateAngles, which converts x and z into degrees for the text view and three
 * drawn views. The calibration button derives offsets from the current filtered reading. onPause
 * saves them, and onResume loads them before the listener is registered. While holding is set,
 * readings are ignored, so every view keeps its last angle.
 */
package com.ralraria.carpenter.toolkit.plumbbob;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralraria.carpenter.toolkit.Carpenter;
import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.orientation.AngleUtil;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.orientation.SensorSmoother;
import com.ralraria.carpenter.toolkit.view2.PortraitMenuBar;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.widget.PlumbAwlView;
import com.ralraria.carpenter.toolkit.widget.PlumbBottomAndBlackpointView;
import com.ralraria.carpenter.toolkit.widget.PlumbPoleAndRedpointView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;

public class Plumb extends CarpenterTools {
	private Sensor sensor = null;

	/**
	 * Filtered x, y and z accelerometer values. They are static, so a recreated screen starts from
	 * the last filtered reading instead of from zero.
	 */
	private static float[] orientationValues = new float[3];
	private float angleX, angleY;
	/**
	 * Static, as is inDegrees, so the hold state and the chosen unit both outlast the activity
	 * instance.
	 */
	private static boolean holding = false;

	private PlumbAwlView awlView;
	private PlumbPoleAndRedpointView redPointView;
	private PlumbBottomAndBlackpointView blackPointView;
	private PortraitMenuBar menuView;
	private RotateableXYTextView angleTextView;
	private static boolean inDegrees = true;

	private RotateableButtonViewGroup calibrationButtonGroup;
	private RotateableMultiButtonViewGroup holdButtonGroup;

	private boolean filterEnabled = true;
	/**
	 * Carried from one sensor event to the next. SensorSmoother.computeSmoothing takes it and
	 * returns the next value.
	 */
	private int restCount = 0;

	private void updateAngles() {
		// x and z each go through AngleUtil.safeAsin with 9.81 and their stored calibration
		// offset. The results are treated as radians, since they are converted with toDegrees
		// below.
		angleX = -AngleUtil.safeAsin(orientationValues[0], 9.81f, CarpenterSettings.plumbCalibrationXToY);
		angleY = AngleUtil.safeAsin(orientationValues[2], 9.81f, CarpenterSettings.plumbCalibrationZToY); // value of z

		angleX = (float) Math.toDegrees(angleX);
		angleY = (float) Math.toDegrees(angleY);

		// Angles under 0.1 degree snap to zero, so noise around level reads as exactly 0.
		if (Math.abs(angleX) < 0.1)
			angleX = 0;
		if (Math.abs(angleY) < 0.1)
			angleY = 0;

		if (inDegrees)
			angleTextView.setDegreeXY(angleX, angleY);
		else
			angleTextView.setRadianXY(Math.toRadians(angleX), Math.toRadians(angleY));

		// The text above gets the full angle. Only x is limited to ±25° for the drawn views, e.g.
		// 40° draws as 25°; angleX keeps the full angle for the unit switch.
		float viewX = angleX > 25 ? 25 : angleX;
		viewX = viewX < -25 ? -25 : viewX;
		// The awl gets the negated x, while the red and black point views get it unchanged.
		awlView.setAngles(-viewX, angleY);
		redPointView.setTiltAngles(viewX, angleY);
		blackPointView.setTiltOffset(viewX, angleY);

	}

	private void calibrate() {
		Log.d("test_lee", "mOrientationValues's 0 = " + orientationValues[0] + ", 1 = " + orientationValues[1] + ", 2 = " + orientationValues[2]);

		// Runs only when y carries more than 6 m/s² in either direction, that is, when the device
		// stands roughly upright. Otherwise the stored offsets stay as they were.
		if (orientationValues[1] > 6 || orientationValues[1] < -6) {
			// x and z are clamped to ±9.81 and written back, so the quotients below stay inside
			// the domain of asin.
			float clampedX = Math.abs(orientationValues[0]) < 9.81 ? orientationValues[0] : (orientationValues[0] > 0 ? 9.81f : -9.81f);
			float clampedZ = Math.abs(orientationValues[2]) < 9.81 ? orientationValues[2] : (orientationValues[2] > 0 ? 9.81f : -9.81f);
			orientationValues[0] = clampedX;
			orientationValues[2] = clampedZ;
			// Dividing by slightly more than 9.81 keeps a clamped 9.81 just under 1 (about
			// 0.999999), so asin returns a number, not NaN. Example: x = 1.0 gives asin(1.0 /
			// 9.81001) ≈ 0.102 rad.
			double g = 9.81001;
			float angleX = (float) Math.asin(clampedX / g);// value of x
			float angleZ = (float) Math.asin(clampedZ / g);// value of z
			// Stored in radians on CarpenterSettings. updateAngles uses them from the next reading
			// on, and onPause persists them.
			CarpenterSettings.plumbCalibrationXToY = angleX;
			CarpenterSettings.plumbCalibrationZToY = angleZ;
			Log.d("angleX angleY", clampedX + " " + clampedZ);
		}

	}

	@Override
	public void onOrientationChange() {
		super.onOrientationChange();

		// The buttons are looked up on each call, so the listeners attach to the views of the
		// current layout.
		calibrationButtonGroup = (RotateableButtonViewGroup) findViewById(R.id.calibration);
		final RotateableButtonView calibrationButton = calibrationButtonGroup.getRotateableButtonView();
		calibrationButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						calibrationButton.setFocusState(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						calibrationButton.setFocusState(false);
						break;
				}
				// Returning false lets the view go on to deliver the click that runs calibrate.
				return false;
			}
		});
		calibrationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calibrate();
			}
		});

		holdButtonGroup = (RotateableMultiButtonViewGroup) findViewById(R.id.hold);
		final RotateableMultiButtonView holdButton = holdButtonGroup.getRotateableMultiButtonView();
		// Shows the static hold state, which may still be on from an earlier instance.
		holdButton.setClicked(holding);
		holdButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holdButtonGroup.setFocusState(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						holdButtonGroup.setFocusState(false);
						break;
				}
				return false;
			}
		});
		holdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				holding = !holding;
				holdButton.setClicked(holding);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CarpenterSettings.portraitOrientation = 1;

		setContentView(R.layout.plumb_portrait);

		// When this is false, the listener never changes the inherited filterWeight and filters
		// with whatever it already holds.
		filterEnabled = SensorSmoother.hasSdkIntField();

		angleTextView = (RotateableXYTextView) findViewById(R.id.angle_text);
		awlView = (PlumbAwlView) findViewById(R.id.plumb_awl);
		redPointView = (PlumbPoleAndRedpointView) findViewById(R.id.plumb_red_point);
		blackPointView = (PlumbBottomAndBlackpointView) findViewById(R.id.plumb_black_point2);
		angleTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inDegrees = !inDegrees;

				if (inDegrees)
					angleTextView.setDegreeXY(angleX, angleY);
				else
					angleTextView.setRadianXY(Math.toRadians(angleX), Math.toRadians(angleY));
			}
		});

		// Cancel orientation tracker
		OrientationTracker.handlers.clear();

		// Shows the menu bar and hides it after 10 seconds. If an exit was requested or tools are
		// disabled, the exit flag is reset instead.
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

		// Draws the last static reading at once, so angleTextView and the drawn views must already
		// be found above.
		updateAngles();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {

				// Returning before the filter also freezes orientationValues, so after release the
				// filtering resumes from the held values.
				if (holding)
					return;

				// When off, the filter weight stays at whatever filterWeight already holds.
				if (filterEnabled) {
					// result[0] is the new weight and result[1] the next restCount.
					double[] result = SensorSmoother.computeSmoothing(orientationValues, event, restCount);
					filterWeight = result[0];
					restCount = (int) result[1];
				}
				// Low-pass filter the accelerometer readings
				for (int i = 0; i < 3; i++) {
					// Example: with weight 0.1, an old value of 0 and a reading of 9.81, the new
					// value is 0.981. A weight of 1 takes the raw reading.
					orientationValues[i] = (float) ((1 - filterWeight) * orientationValues[i] + filterWeight * event.values[i]);
				}

				// A filtered y of exactly zero skips the view update for this event.
				if (orientationValues[1] == 0) {
					return;
				}

				updateAngles();
			}
		};

		onOrientationChange();

		attachTouchListener();

	}

	@Override
	protected void onPause() {
		CarpenterSettings.savePlumbCalibration(this);

		sensorManager.unregisterListener(sensorListener);

		super.onPause();
	}

	@Override
	public View createMenuView() {
		if (menuView == null)
			menuView = new PortraitMenuBar(this);

		return menuView;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Load settings
		CarpenterSettings.loadPlumbCalibration(this);

		// Calibration is loaded above first, so the very first reading already uses the stored
		// offsets.
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);

	}
}
