/*
 * Drives a surface spirit-level screen. Accelerometer readings are smoothed in the sensor listener
 * and turned into X and Y tilt by updateAngles, which feeds the bubble view and the angle text.
 * onCreate picks the landscape or reverse-landscape layout, and refresh rebuilds the screen when
 * the orientation changes. During a rebuild, holdActive blocks sensor updates and further switches
 * until ResetTask clears it 800 ms later and rebinds the controls. The static fields inDegrees,
 * holdActive, the gravity values and accelerometerValues belong to the class rather than to one
 * screen, so they outlast a single instance.
 */
package com.ralraria.carpenter.toolkit.surfacebar;

import android.graphics.drawable.BitmapDrawable;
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
import com.ralraria.carpenter.toolkit.cache.BitmapCache;
import com.ralraria.carpenter.toolkit.orientation.AngleUtil;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.orientation.SensorSmoother;
import com.ralraria.carpenter.toolkit.view2.LandscapeMenuBar;
import com.ralraria.carpenter.toolkit.view2.LandscapeReverseMenuBar;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;
import com.ralraria.carpenter.toolkit.widget.SurfaceBubbleView;
import com.tormerio.commons.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class Surface extends CarpenterTools {

    /**
     * Chooses whether the angle text shows degrees or radians. It is static, so the choice carries
     * over when the screen is recreated.
     */
    private static boolean inDegrees = true;
    /**
     * While true, onSensorChanged drops every event and refresh ignores orientation changes. Both
     * the hold button and the 800 ms window after a layout switch set it.
     */
    private static boolean holdActive = false;
    private Sensor accelerometer = null;
    /**
     * Full-scale divisors for the X and Y readings, passed to AngleUtil.safeAsinWithBias next to
     * the calibration bias.
     */
    private static double gravityX = 9.81;
    private static double gravityY = 9.81;
    private double angleX;
    private double angleY;
    /**
     * Smoothed readings, with index 0 as X, 1 as Y and 2 as Z. calibrate reads them as well as
     * updateAngles.
     */
    private static float[] accelerometerValues = new float[3];
    private Timer timer;
    private SurfaceBubbleView bubbleView;
    private View backgroundView;
    private RotateableXYTextView angleTextView;
    private RotateableButtonViewGroup calibrateButtonGroup;
    private RotateableMultiButtonViewGroup holdButtonGroup;

    /**
     * Set in onCreate from SensorSmoother.hasSdkIntField. When false, the blend keeps whatever
     * filterWeight already held.
     */
    private boolean filterEnabled = true;
    /**
     * Round-trips through SensorSmoother.computeSmoothing: the value is passed in and the returned
     * value replaces it.
     */
    private int restCount = 0;

    private View landscapeView;
    private View reverseView;

    /**
     * Callers pass 0 for landscape and 180 for reverse landscape. That value goes to
     * BitmapCache.loadBitmap together with the protractor drawable.
     */
    private void applyBackground(int degree) {
        backgroundView = findViewById(R.id.background);
        backgroundView.setBackgroundDrawable(new BitmapDrawable(BitmapCache.loadBitmap(degree,
                R.drawable.protractor_background)));
    }

    private void setupAngleText() {
        angleTextView = (RotateableXYTextView) findViewById(R.id.angle_text);
        // After updateAngles runs, angleX and angleY hold degrees. Toggling therefore shows them
        // directly or converts them with Math.toRadians.
        angleTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                inDegrees = !inDegrees;
                Logger.debug("jx,isshowangle:" + inDegrees);
                if (inDegrees) {
                    angleTextView.setDegreeXY(angleX, angleY);
                } else {
                    double rx = Math.toRadians(angleX);
                    double ry = Math.toRadians(angleY);
                    Logger.debug("jx,radianX:" + rx + ",radianY:" + ry);
                    angleTextView.setRadianXY(rx, ry);
                }
            }
        });
        // This fills the new text view at once. It also requires bubbleView to be set already,
        // because updateAngles calls setTilt on it.
        updateAngles();
    }

    @Override
    public void refresh() {
        DeviceOrientation newOrientation = toolComponent.getOrientation();
        if (newOrientation == null) {
            return;
        }
        // Nothing happens if the orientation is unchanged or a hold is active. FaceUp and FaceDown
        // leave the layout alone, and only the two landscape cases rebuild the screen.
        if (newOrientation != orientation && !holdActive) {
            switch (newOrientation) {
                case FaceDown:
                    break;
                case FaceUp:
                    break;
                case Landscape:
                case LandscapeReverse:
                    orientation = newOrientation;
                    menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                    // Records whether the menu was showing before its views are cleared for the
                    // new layout.
                    menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                    menuBar.removeAllViews();
                    int rotation = 0;

                    // The hold stops sensor events and repeated switches from touching the views
                    // while the new layout and its rotation animation settle. ResetTask releases
                    // it after 800 ms.
                    holdActive = true;
                    timer.schedule(new ResetTask(), 800);
                    switch (newOrientation) {
                        case Landscape:
                            CarpenterSettings.landscapeOrientation = 2;
                            setContentView(R.layout.surface_landscape);
                            bubbleView = (SurfaceBubbleView) this.findViewById(R.id.surface_bubble);
                            bubbleView.setTilt(-angleX, -angleY);
                            // This recomputes the angles from the current readings, so the bubble
                            // tilt set just above is replaced straight away.
                            setupAngleText();
                            findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscape);
                            break;
                        case LandscapeReverse:
                            CarpenterSettings.landscapeOrientation = 3;
                            setContentView(R.layout.surface_landscape_reverse);
                            bubbleView = (SurfaceBubbleView) this.findViewById(R.id.surface_bubble);
                            bubbleView.setTilt(-angleX, -angleY);
                            setupAngleText();
                            findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscapeReverse);
                            rotation = 180;
                            break;
                    }
                    handler.removeCallbacks(showMenuRunnable);
                    // The menu is shown again after 650 ms, before the 800 ms hold ends.
                    handler.postDelayed(showMenuRunnable, 650);

                    applyBackground(rotation);
                    break;
            }
        }
    }

    /**
     * Each axis's angle comes from safeAsinWithBias on the matching smoothed reading, its gravity
     * divisor and its calibration bias. Landscape flips the sign of X where other orientations
     * flip Y.
     */
    private void updateAngles() {
        if (orientation == DeviceOrientation.Landscape) {
            this.angleX = -AngleUtil.safeAsinWithBias(accelerometerValues[1], (float) gravityY,
                    CarpenterSettings.surfaceCalibrationYToZ);
            this.angleY = AngleUtil.safeAsinWithBias(accelerometerValues[0], (float) gravityX,
                    CarpenterSettings.surfaceCalibrationXToZ);
        } else {
            this.angleX = AngleUtil.safeAsinWithBias(accelerometerValues[1], (float) gravityY,
                    CarpenterSettings.surfaceCalibrationYToZ);
            this.angleY = -AngleUtil.safeAsinWithBias(accelerometerValues[0], (float) gravityX,
                    CarpenterSettings.surfaceCalibrationXToZ);
        }
        // The bubble gets the angles before the degree conversion below, while the text and the
        // fields get degrees.
        this.bubbleView.setTilt(this.angleX, this.angleY);
        // From here on, angleX and angleY hold degrees, which the click toggle in setupAngleText
        // relies on.
        angleX = Math.toDegrees(angleX);
        angleY = Math.toDegrees(angleY);
        // Readings under 0.1 degree snap to zero, so a value such as 0.05 or -0.07 shows as 0
        // rather than flickering.
        if (Math.abs(angleX) < 0.1) {
            angleX = 0;
        }
        if (Math.abs(angleY) < 0.1) {
            angleY = 0;
        }
        if (inDegrees) {
            angleTextView.setDegreeXY(angleX, angleY);
        } else {
            angleTextView.setRadianXY(Math.toRadians(angleX), Math.toRadians(angleY));
        }
    }

    /**
     * Sets up, in order, the layout and orientation, the background, the menu, the bubble and
     * angle text, the sensor listener, and the touch, handler and button wiring.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Smoothing is turned on only when SensorSmoother.hasSdkIntField reports true.
        filterEnabled = SensorSmoother.hasSdkIntField();
        // The timer must exist before refresh can schedule a ResetTask on it.
        timer = new Timer();

        int rotation = 0;
        // The tracker's current orientation wins. Otherwise the stored landscapeOrientation is
        // used: 1 or 2 gives Landscape and 3 gives reverse landscape, and the stored value is
        // normalised to 2 or 3.
        if (OrientationTracker.currentOrientation == DeviceOrientation.Landscape) {
            CarpenterSettings.landscapeOrientation = 2;
            CarpenterSettings.portraitOrientation = 0;
            orientation = DeviceOrientation.Landscape;
            setContentView(R.layout.surface_landscape);
        } else if (OrientationTracker.currentOrientation == DeviceOrientation.LandscapeReverse) {
            rotation = 180;
            orientation = DeviceOrientation.LandscapeReverse;
            setContentView(R.layout.surface_landscape_reverse);
            CarpenterSettings.landscapeOrientation = 3;
            CarpenterSettings.portraitOrientation = 0;
        } else {
            switch (CarpenterSettings.landscapeOrientation) {
                case 1:
                case 2:
                    CarpenterSettings.portraitOrientation = 0;
                    CarpenterSettings.landscapeOrientation = 2;
                    orientation = DeviceOrientation.Landscape;
                    setContentView(R.layout.surface_landscape);
                    break;
                case 3:
                    CarpenterSettings.portraitOrientation = 0;
                    CarpenterSettings.landscapeOrientation = 3;
                    rotation = 180;
                    orientation = DeviceOrientation.LandscapeReverse;
                    setContentView(R.layout.surface_landscape_reverse);
                    break;
            }
        }
        applyBackground(rotation);

        // The menu is built and shown, then hidden after 10 seconds. If an exit was requested or
        // tools are disabled, the menu is skipped and the exit flag is cleared instead.
        if (!Carpenter.exitRequested && Carpenter.toolsEnabled) {
            this.menuBar = (LinearLayout) findViewById(R.id.menubar_box);
            this.menuBar.removeAllViews();
            this.menuBar.addView(createMenuView());
            this.menuBar.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 10000);
        } else {
            Carpenter.exitRequested = false;
        }
        // This must come before setupAngleText, whose updateAngles call uses bubbleView.
        this.bubbleView = (SurfaceBubbleView) this.findViewById(R.id.surface_bubble);

        setupAngleText();

        // The listener is only created here. It is registered in onResume and unregistered in
        // onPause.
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                // Holding freezes both the smoothed readings and the display at their last values.
                if (holdActive) {
                    return;
                }
                // When smoothing is on, each event yields the blend weight and the next rest
                // count. Otherwise the weight keeps whatever value it already had.
                if (filterEnabled) {
                    double[] result = SensorSmoother.computeSmoothing(
                            Surface.accelerometerValues, event, restCount);
                    filterWeight = result[0];
                    restCount = (int) result[1];
                }
                for (int i = 0; i < 3; i++) {
                    // Exponential blend in which filterWeight is the weight of the new reading.
                    // With weight 0.2, a new value of 10 and a stored 5 give 10 * 0.2 + 5 * 0.8 =
                    // 6.
                    accelerometerValues[i] = (float) (event.values[i] * filterWeight
                            + accelerometerValues[i] * (1.0 - filterWeight));
                }
                updateAngles();
            }

        };

        attachTouchListener();

        // Routes orientation messages before onOrientationChange binds the buttons of the layout
        // chosen above.
        onLayoutReady();

        onOrientationChange();
    }

    protected void onResume() {
        super.onResume();
        // Calibration loads before the listener is registered, so the first readings already use
        // the saved bias.
        CarpenterSettings.loadSurfaceCalibration(this);
        sensorManager.registerListener(this.sensorListener, accelerometer,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    protected void onPause() {
        Log.d("surface over landscape", "" + CarpenterSettings.landscapeOrientation);
        // Saves the calibration to match the load in onResume, then stops sensor delivery.
        CarpenterSettings.saveSurfaceCalibration(this);
        sensorManager.unregisterListener(sensorListener);
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        // The timer's thread, and a reset still pending on it, end with the screen.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLayoutReady() {
        // Chains the message handlers: OrientationTracker reports to the OrientationSensor's
        // settleHandler, and that component reports to a new MenuHandler.
        messageHandler = new MenuHandler();
        OrientationTracker.startListening(this);
        toolComponent = new OrientationSensor(this);
        OrientationTracker.setHandler(toolComponent.settleHandler, 0);
        toolComponent.setHandler(messageHandler, 0);
    }

    @Override
    public View createMenuView() {
        // Builds the menu bar for each landscape orientation once and reuses it on later calls.
        // Any other orientation gets null.
        switch (orientation) {
            case Landscape:
                if (landscapeView == null) {
                    landscapeView = new LandscapeMenuBar(this);
                }
                return landscapeView;
            case LandscapeReverse:
                if (reverseView == null) {
                    reverseView = new LandscapeReverseMenuBar(this);
                }
                return reverseView;
        }
        return null;
    }

    /**
     * On Orientation change, attach real handler callbacks.
     */
    @Override
    public void onOrientationChange() {
        super.onOrientationChange();
        // Every setContentView replaces the buttons, so these lookups and listeners must run again
        // after each layout switch, which ResetTask does.
        calibrateButtonGroup = (RotateableButtonViewGroup) findViewById(R.id.calibration);
        final RotateableButtonView calibrateButton = calibrateButtonGroup
                .getRotateableButtonView();
        calibrateButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        calibrateButton.setFocusState(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        calibrateButton.setFocusState(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calibrate();
            }
        });

        holdButtonGroup = (RotateableMultiButtonViewGroup) findViewById(R.id.hold);
        final RotateableMultiButtonView holdButton = holdButtonGroup.getRotateableMultiButtonView();

        // Posting defers the selected state to the button's message queue, so it is applied after
        // the newly inflated button is attached.
        holdButton.post(new Runnable() {
            public void run() {
                holdButton.setClicked(holdActive);
            }
        });
        holdButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holdButton.setFocusState(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holdButton.setFocusState(false);
                        break;
                }
                return false;
            }
        });
        holdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On releasing a hold, OrientationTracker.notifyHandler is called before the flag
                // is cleared.
                if (holdActive) {
                    OrientationTracker.notifyHandler();
                }
                holdActive = !holdActive;

                holdButton.setClicked(holdActive);
            }
        });

    }

    /**
     * Stores the current smoothed X and Y as the surface bias only when both lie within ±7. For
     * example, X = 2.1 and Y = -0.4 are accepted, but X = 8.0 leaves the old calibration in place.
     */
    private void calibrate() {
        Log.d("x: ", "" + accelerometerValues[0]);
        Log.d("y: ", "" + accelerometerValues[1]);
        if (Math.abs(accelerometerValues[0]) <= 7
                && Math.abs(accelerometerValues[1]) <= 7) {
            CarpenterSettings.surfaceCalibrationXToZ = accelerometerValues[0];
            CarpenterSettings.surfaceCalibrationYToZ = accelerometerValues[1];
        }
        Log.d("GX", "" + gravityX);
        Log.d("GY", "" + gravityY);
    }

    // Releases the hold set during an orientation switch and re-binds the controls. The timer
    // runs it on its own thread, so the views are touched on the UI thread.
    private class ResetTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    holdActive = false;
                    onOrientationChange();
                    attachTouchListener();
                }
            });
        }
    }

}
