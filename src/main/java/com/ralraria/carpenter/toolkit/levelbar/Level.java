/*
 * Runs a bubble level screen. Accelerometer events are low-pass filtered into the static gravity
 * components, and updateTilt turns those into a tilt angle for the bubble view and the angle
 * label. Which gravity axes and which calibration offsets feed that angle depend on two pieces of
 * state: the layout orientation (Portrait, Landscape or LandscapeReverse) and the bubble mode.
 * refresh acts on orientation reports from an OrientationSensor. It swaps layouts with a rotate
 * animation when the device turns between the portrait and landscape families, and otherwise only
 * changes the bubble mode. A calibrate button stores the current reading as an offset, and a hold
 * button freezes both the filter and the layout.
 */
package com.ralraria.carpenter.toolkit.levelbar;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralraria.carpenter.toolkit.Carpenter;
import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.orientation.AngleUtil;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.orientation.SensorSmoother;
import com.ralraria.carpenter.toolkit.view2.LandscapeMenuBar;
import com.ralraria.carpenter.toolkit.view2.LandscapeReverseMenuBar;
import com.ralraria.carpenter.toolkit.view2.PortraitMenuBar;
import com.ralraria.carpenter.toolkit.cache.BitmapCache;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.widget.LevelCircleBubbleView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableTextView;
import com.tormerio.commons.utils.Logger;

/**
 * Carpenter's Level
 * <p/>
 */
public class Level extends CarpenterTools {
    /**
     * Which face of the device is being read. It is chosen in onCreate and refresh, and used with
     * orientation to pick the axes in updateTilt and calibrate.
     */
    private BubbleMode bubbleMode;

    /**
     * Latest tilt in radians as computed by updateTilt; it is converted to degrees only for
     * display.
     */
    private float tiltAngle = 0f;
    /**
     * Static, so the degrees or radians choice made by tapping the angle label survives layout
     * swaps and new instances of the activity.
     */
    private static boolean showDegrees = true;
    private Sensor accelerometer;

    /**
     * Re-fetched after every setContentView, since the previous layout's view is discarded.
     */
    private LevelCircleBubbleView bubbleView;

    // Smoothed accelerometer readings
    public static float gravityX, gravityY, gravityZ;

    /**
     * Copy of the filtered gravity vector, refreshed on every event and handed to SensorSmoother
     * together with restCount.
     */
    private static float[] smoothedValues = new float[3];
    /**
     * Weight of the new raw reading in the low-pass filter. It is reset to about 0.05 at the start
     * of each event, before the smoother may replace it.
     */
    public static double smoothingFactor = 0.05000000074505806; // 0.0 = frozen, 1.0 = no smoothing
    private boolean smoothingEnabled = true;
    /**
     * Counter carried between sensor events: SensorSmoother receives it and returns the next
     * value.
     */
    private int restCount = 0;

    private RotateableButtonViewGroup calibrationButtonGroup;
    private RotateableMultiButtonViewGroup holdButtonGroup;
    /**
     * Hold state. When true the filter weight is forced to 0 so the gravity values stop changing,
     * and refresh and calibrate ignore input. It is static, so it persists into recreated
     * instances.
     */
    private static boolean frozen = false;

    /**
     * Picks the three gravity components and the calibration offsets that match the current layout
     * and bubble mode, then lets AngleUtil compute the angle and updates the label and bubble. In
     * Portrait FaceUp, Z is passed second and Y third; Upright swaps them back; the remaining
     * portrait case negates Y. Landscape passes -gravityY first and LandscapeReverse passes
     * gravityY. Only the landscape cases pass a second, reverse offset, and LandscapeReverse
     * upright also negates X.
     */
    private void updateTilt() {
        switch (orientation) {
            case Portrait: {
                if (bubbleMode == BubbleMode.FaceUp) {
                    tiltAngle = AngleUtil.computeAngleForOrientation(gravityX, gravityZ, gravityY, CarpenterSettings.calibrationXToZ, 0f, orientation);
                } else if (bubbleMode == BubbleMode.Upright) {
                    tiltAngle = AngleUtil.computeAngleForOrientation(gravityX, gravityY, gravityZ, CarpenterSettings.calibrationXToY, 0f, orientation);
                } else {
                    tiltAngle = AngleUtil.computeAngleForOrientation(gravityX, -gravityY, gravityZ, CarpenterSettings.calibrationXToY, 0f, orientation);
                }
                break;
            }
            case Landscape: {
                if (bubbleMode == BubbleMode.FaceUp) {
                    tiltAngle = AngleUtil.computeAngleForOrientation(-gravityY, gravityZ, gravityX, CarpenterSettings.calibrationYToZ, CarpenterSettings.calibrationYToZReverse, orientation);
                } else {
                    tiltAngle = AngleUtil.computeAngleForOrientation(-gravityY, gravityX, gravityZ, CarpenterSettings.calibrationYToX, CarpenterSettings.calibrationYToXReverse, orientation);
                }
                break;
            }
            case LandscapeReverse: {
                if (bubbleMode == BubbleMode.FaceUp) {
                    tiltAngle = AngleUtil.computeAngleForOrientation(gravityY, gravityZ, gravityX, CarpenterSettings.calibrationYToZ, CarpenterSettings.calibrationYToZReverse, orientation);
                } else {
                    tiltAngle = AngleUtil.computeAngleForOrientation(gravityY, -gravityX, gravityZ, CarpenterSettings.calibrationYToX, CarpenterSettings.calibrationYToXReverse, orientation);
                }
                break;
            }
            // Any other orientation leaves tiltAngle at its previous value.
            default:
                break;
        }
        // Clamp rounding errors to exactly 0.
        if (Math.abs(tiltAngle) < .001)
            tiltAngle = 0f;

        // showDegrees picks the unit only for the label; the bubble always receives radians.
        if (showDegrees) {
            rotatingText.setDegree(Math.toDegrees(tiltAngle));
        } else {
            rotatingText.setRadian(tiltAngle);
        }
        bubbleView.setBubbleOffset(tiltAngle);
    }

    /**
     * Stores the current filtered reading as a zero offset for the active layout and mode, so
     * updateTilt measures later readings from it. Example: Portrait FaceUp with gravityX 0.1 and
     * gravityZ 9.8 stores atan2(0.1, 9.8), about 0.0102 rad, in calibrationXToZ. It returns at
     * once while held, so a frozen reading is never stored.
     */
    private void calibrate() {
        if (frozen)
            return;
        if (this.bubbleMode == BubbleMode.FaceUp && orientation == DeviceOrientation.Portrait) {      // Horizontal
            CarpenterSettings.calibrationXToZ = (float)Math.atan2(gravityX, gravityZ);
            Logger.log("Preference.CalibrationX_to_Z", "" + CarpenterSettings.calibrationXToZ);
        } else if (this.bubbleMode == BubbleMode.Upright && orientation == DeviceOrientation.Portrait) {    // Vertical
            CarpenterSettings.calibrationXToY = (float)Math.atan2(gravityX, gravityY);
        } else if (this.bubbleMode == BubbleMode.UpsideDown && orientation == DeviceOrientation.Portrait) { // Vertical
            CarpenterSettings.calibrationXToY = (float)Math.atan2(gravityX, -gravityY);
        } else if (this.bubbleMode == BubbleMode.FaceUp && orientation == DeviceOrientation.Landscape) {
            // Sorts a = atan2(-gravityY, gravityZ) into 45-degree bands. Up to π/4 either way, a
            // itself is stored. In (π/4, π/2], atan2(gravityZ, -gravityY) equals π/2 - a; in (π/2,
            // 3π/4], atan2(-gravityZ, -gravityY) equals a - π/2. Both of these go to the reverse
            // offset; for example, a = 1.2 stores 0.3708. Beyond 3π/4 the distance to ±π is
            // stored: a = 3.0 gives 0.1416, and a = -3.0 gives -0.1416.
            if (Math.abs(Math.atan2(-gravityY, gravityZ)) <= (0.25D * Math.PI))    // 45degrees
                CarpenterSettings.calibrationYToZ = (float)Math.atan2(-gravityY, gravityZ);
            else if ((Math.atan2(-gravityY, gravityZ) > (0.25D * Math.PI)) && (Math.atan2(-gravityY, gravityZ) <= (0.5D * Math.PI)))
                CarpenterSettings.calibrationYToZReverse = (float)Math.atan2(gravityZ, -gravityY);
            else if ((Math.atan2(-gravityY, gravityZ) > (0.5D * Math.PI)) && (Math.atan2(-gravityY, gravityZ) <= (0.75D * Math.PI)))
                CarpenterSettings.calibrationYToZReverse = (float)Math.atan2(-gravityZ, -gravityY);
            else if ((Math.atan2(-gravityY, gravityZ) > (0.75D * Math.PI)) && (Math.atan2(-gravityY, gravityZ) <= Math.PI))
                CarpenterSettings.calibrationYToZ = (float)(Math.PI - Math.atan2(-gravityY, gravityZ));
            else if ((Math.atan2(-gravityY, gravityZ) < (-0.75D * Math.PI)) && (Math.atan2(-gravityY, gravityZ) >= -Math.PI))
                CarpenterSettings.calibrationYToZ = (float)(-Math.PI - Math.atan2(-gravityY, gravityZ));
        } else if (this.bubbleMode == BubbleMode.Upright && orientation == DeviceOrientation.Landscape) {
            // Same banding as the face-up case, with gravityX in place of gravityZ.
            if (Math.abs(Math.atan2(-gravityY, gravityX)) <= (0.25D * Math.PI))    // 45degrees
                CarpenterSettings.calibrationYToX = (float)Math.atan2(-gravityY, gravityX);
            else if ((Math.atan2(-gravityY, gravityX) > (0.25D * Math.PI)) && (Math.atan2(-gravityY, gravityX) <= (0.5D * Math.PI)))
                CarpenterSettings.calibrationYToXReverse = (float)Math.atan2(gravityX, -gravityY);
            else if ((Math.atan2(-gravityY, gravityX) > (0.5D * Math.PI)) && (Math.atan2(-gravityY, gravityX) <= (0.75D * Math.PI)))
                CarpenterSettings.calibrationYToXReverse = (float)Math.atan2(-gravityX, -gravityY);
            else if ((Math.atan2(-gravityY, gravityX) < (-0.75D * Math.PI)) && (Math.atan2(-gravityY, gravityX) >= -Math.PI))
                CarpenterSettings.calibrationYToX = (float)(-Math.PI - Math.atan2(-gravityY, gravityX));

        } else if (this.bubbleMode == BubbleMode.FaceUp && orientation == DeviceOrientation.LandscapeReverse) {
            // Bands b = atan2(gravityY, gravityZ) on the negative side. Near level, b is stored.
            // In [-π/2, -π/4) the float literal plus b is stored, so b = -1.0 gives 0.5707964; in
            // [-3π/4, -π/2) its negation is stored, so b = -2.0 gives about 0.4292. Below -3π/4
            // the value is -(π + b), and above 3π/4 it is π - b.
            if (Math.abs(Math.atan2(gravityY, gravityZ)) <= (0.25D * Math.PI))    // 45degrees
                CarpenterSettings.calibrationYToZ = (float)Math.atan2(gravityY, gravityZ);
            else if ((Math.atan2(gravityY, gravityZ) < (-0.25D * Math.PI)) && (Math.atan2(gravityY, gravityZ) >= -(0.5D * Math.PI)))
                CarpenterSettings.calibrationYToZReverse = 1.5707964F + (float)Math.atan2(gravityY, gravityZ);
            else if ((Math.atan2(gravityY, gravityZ) < (-0.5D * Math.PI)) && (Math.atan2(gravityY, gravityZ) >= -(0.75D * Math.PI)))
                CarpenterSettings.calibrationYToZReverse = -(1.5707964F + (float)Math.atan2(gravityY, gravityZ));
            else if ((Math.atan2(gravityY, gravityZ) < (-0.75D * Math.PI)) && (Math.atan2(gravityY, gravityZ) >= -Math.PI))
                CarpenterSettings.calibrationYToZ = -(float)(Math.PI + Math.atan2(gravityY, gravityZ));
            else if ((Math.atan2(gravityY, gravityZ) > (0.75D * Math.PI)) && (Math.atan2(gravityY, gravityZ) <= Math.PI))
                CarpenterSettings.calibrationYToZ = (float)(Math.PI - Math.atan2(gravityY, gravityZ));
        } else if (this.bubbleMode == BubbleMode.Upright && orientation == DeviceOrientation.LandscapeReverse) {
            // Same banding for the upright reverse layout, with -gravityX as the second component.
            if (Math.abs(Math.atan2(gravityY, -gravityX)) <= (0.25D * Math.PI))    // 45degrees
                CarpenterSettings.calibrationYToX = (float)Math.atan2(gravityY, -gravityX);
            else if ((Math.atan2(gravityY, -gravityX) < (-0.25D * Math.PI)) && (Math.atan2(gravityY, -gravityX) >= -(0.5D * Math.PI)))
                CarpenterSettings.calibrationYToXReverse = 1.5707964F + (float)Math.atan2(gravityY, -gravityX);
            else if ((Math.atan2(gravityY, -gravityX) < (-0.5D * Math.PI)) && (Math.atan2(gravityY, -gravityX) >= -(0.75D * Math.PI)))
                CarpenterSettings.calibrationYToXReverse = -(1.5707964F + (float)Math.atan2(gravityY, -gravityX));
            else if ((Math.atan2(gravityY, -gravityX) < (-0.75D * Math.PI)) && (Math.atan2(gravityY, -gravityX) >= -Math.PI))
                CarpenterSettings.calibrationYToX = -(float)(Math.PI + Math.atan2(gravityY, -gravityX));
        }
    }

    /**
     * Reacts to an orientation report from toolComponent: the outer switch is the layout on
     * screen, the inner one the reported pose. A report within the same family, or a flat report,
     * only changes the bubble mode; a report across families swaps the whole layout. Reports are
     * dropped while held or when none is available.
     */
    @Override
    public void refresh() {
        DeviceOrientation changedOrientation = toolComponent.getOrientation();

        if (frozen)
            return;

        if (changedOrientation == null)
            return;

        switch (orientation) {
            case Portrait: {
                // Records the last layout family for onCreate, which falls back on these values
                // when the device starts flat. Portrait records 1; the landscape cases record 2 or
                // 3 and clear the portrait value to 0.
                CarpenterSettings.portraitOrientation = 1;
                switch (changedOrientation) {
                    case Portrait: {
                        bubbleMode = BubbleMode.Upright;
                        break;
                    }
                    case Landscape: {
                        // Layout swap sequence: note whether the menu bar was showing, then empty
                        // it so the cached menu view has no parent when a new bar takes it. Next,
                        // animate the old background out, inflate the new layout and animate its
                        // background in. Finally, re-fetch the bubble view, which is used below
                        // this switch.
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateRightInvisible);

                        setContentView(R.layout.level_landscape);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateRightVisible);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        orientation = DeviceOrientation.Landscape;

                        bubbleMode = BubbleMode.Upright;

                        // Cancels any pending show before scheduling a new one 650 ms out, so
                        // repeated swaps leave a single pending post.
                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        // Re-binds the label and background for the new layout; orientation must
                        // already be updated because the background choice reads it.
                        setupBubbleAndBackground();
                        break;
                    }
                    case LandscapeReverse: {
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLeftInvisible);

                        setContentView(R.layout.level_landscape_reverse);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLeftVisible);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        orientation = DeviceOrientation.LandscapeReverse;

                        bubbleMode = BubbleMode.Upright;

                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        setupBubbleAndBackground();
                        break;
                    }
                    // The portrait layout held upside down makes updateTilt read the vertical axis
                    // negated.
                    case PortraitReverse: {
                        bubbleMode = BubbleMode.UpsideDown;
                        break;
                    }
                    case FaceUp: {
                        bubbleMode = BubbleMode.FaceUp;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case Landscape: {
                CarpenterSettings.landscapeOrientation = 2;
                CarpenterSettings.portraitOrientation = 0;
                switch (changedOrientation) {
                    case FaceUp: {
                        bubbleMode = BubbleMode.FaceUp;
                        break;
                    }
                    case Portrait: {
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLeftInvisible);

                        setContentView(R.layout.level_portrait);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLeftVisible);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        orientation = DeviceOrientation.Portrait;

                        bubbleMode = BubbleMode.Upright;

                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        setupBubbleAndBackground();
                        break;
                    }
                    case Landscape: {
                        bubbleMode = BubbleMode.Upright;
                        break;
                    }
                    case LandscapeReverse: {
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        // Turning straight from one landscape side to the other has no fade-out
                        // step; the new layout gets a single rotation animation.
                        setContentView(R.layout.level_landscape_reverse);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscapeReverse);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        orientation = DeviceOrientation.LandscapeReverse;

                        bubbleMode = BubbleMode.Upright;

                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        setupBubbleAndBackground();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case LandscapeReverse: {
                CarpenterSettings.landscapeOrientation = 3;
                CarpenterSettings.portraitOrientation = 0;
                switch (changedOrientation) {
                    case FaceUp: {
                        bubbleMode = BubbleMode.FaceUp;
                        break;
                    }
                    case Portrait: {
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateRightInvisible);

                        setContentView(R.layout.level_portrait);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateRightVisible);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        bubbleMode = BubbleMode.Upright;
                        orientation = DeviceOrientation.Portrait;

                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        setupBubbleAndBackground();
                        break;
                    }
                    case Landscape: {
                        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                        menuShowRequested = (menuBar.getVisibility() == View.VISIBLE);
                        menuBar.removeAllViews();

                        setContentView(R.layout.level_landscape);
                        findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscape);
                        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
                        orientation = DeviceOrientation.Landscape;

                        bubbleMode = BubbleMode.Upright;

                        handler.removeCallbacks(showMenuRunnable);
                        handler.postDelayed(showMenuRunnable, 650);
                        setupBubbleAndBackground();
                        break;
                    }
                    case LandscapeReverse: {
                        bubbleMode = BubbleMode.Upright;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        // Applies to whichever bubble view is current after a possible swap; onOrientationChange
        // then re-wires the buttons, which a new layout replaces.
        bubbleView.setBubbleOffset(tiltAngle);
        bubbleView.setBubbleMode(bubbleMode, orientation);
        attachTouchListener();

        onOrientationChange();
    }

    /**
     * Wires the calibrate and hold buttons found in the current layout. It must run after each
     * setContentView, because listeners set earlier belong to the discarded views.
     */
    @Override
    public void onOrientationChange() {
        super.onOrientationChange();

        calibrationButtonGroup = (RotateableButtonViewGroup) findViewById(R.id.calibration);
        final RotateableButtonView calibrationButton = calibrationButtonGroup.getRotateableButtonView();

        // Touch handling only drives the pressed look: focus on down, off on up or cancel.
        calibrationButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // initial focus down
                    case MotionEvent.ACTION_DOWN: {
                        calibrationButton.setFocusState(true);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    // move out away from view
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        calibrationButton.setFocusState(false);
                    }
                }
                return false;  // let the click handler run
            }
        });

        calibrationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calibrate();
            }
        });

        holdButtonGroup = (RotateableMultiButtonViewGroup) findViewById(R.id.hold);
        final RotateableMultiButtonView holdButton = holdButtonGroup.getRotateableMultiButtonView();
        // Syncs the hold button's look with the static frozen flag, which may already be true in a
        // recreated instance.
        holdButton.setClicked(frozen);

        holdButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // initial focus down
                    case MotionEvent.ACTION_DOWN: {
                        holdButton.setFocusState(true);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    // move out away from view
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        holdButton.setFocusState(false);
                        break;
                    }
                }
                return false;
            }
        });

        holdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Releasing the hold calls OrientationTracker.notifyHandler. While held, refresh
                // discarded every report, so the screen may still show an outdated layout.
                frozen = !frozen;   // toggle
                if (!frozen)
                    OrientationTracker.notifyHandler();
                holdButton.setClicked(frozen);
            }
        });

    }

    /**
     * Connects the orientation pipeline: OrientationTracker starts listening and posts to the
     * OrientationSensor's settleHandler, and that component posts to a new MenuHandler.
     * toolComponent must exist before either setHandler call, and refresh reads its orientation.
     */
    @Override
    public void onLayoutReady() {
        messageHandler = new CarpenterTools.MenuHandler();
        OrientationTracker.startListening(this);
        toolComponent = new OrientationSensor(this);
        OrientationTracker.setHandler(toolComponent.settleHandler, 0);
        toolComponent.setHandler(messageHandler, 0);
    }

    /**
     * Menu views, each created once per layout orientation and reused on later swaps.
     */
    private View portraitView;
    private View landscapeView;
    private View landscapeReverseView;

    /**
     * Returns the cached menu view for the current orientation, creating it on first use; for any
     * orientation other than the three handled, it returns null.
     */
    @Override
    public View createMenuView() {
        View createdMenuBar = null;
        switch (orientation) {
            case Portrait:
                if (portraitView == null) {
                    createdMenuBar = new PortraitMenuBar(this);
                    portraitView = createdMenuBar;
                } else {
                    createdMenuBar = portraitView;
                }
                break;
            case Landscape:
                if (landscapeView == null) {
                    createdMenuBar = new LandscapeMenuBar(this);
                    landscapeView = createdMenuBar;
                } else {
                    createdMenuBar = landscapeView;
                }
                break;
            case LandscapeReverse:
                if (landscapeReverseView == null) {
                    createdMenuBar = new LandscapeReverseMenuBar(this);
                    landscapeReverseView = createdMenuBar;
                } else {
                    createdMenuBar = landscapeReverseView;
                }
                break;
            default:
                break;
        }
        return createdMenuBar;
    }

    /**
     * Must follow every setContentView: it re-fetches the bubble and label views and sets the
     * background for the current orientation.
     */
    public void setupBubbleAndBackground() {
        bubbleView = (LevelCircleBubbleView) findViewById(R.id.bubble);
        rotatingText = (RotateableTextView) findViewById(R.id.angle_tv);
        // Tapping the label flips the unit and redraws the current tilt at once, instead of
        // waiting for the next sensor event.
        rotatingText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDegrees = !showDegrees;
                if (showDegrees) {
                    rotatingText.setDegree(Math.toDegrees(tiltAngle));
                } else {
                    rotatingText.setRadian(tiltAngle);
                }
            }
        });
        View background = findViewById(R.id.background);
        switch (orientation) {
            case Portrait: {
                background.setBackgroundResource(R.drawable.level_background_portrait);
                break;
            }
            case Landscape: {
                // Both landscape sides use the same protractor image from BitmapCache, requested
                // with 0 for Landscape and 180 for LandscapeReverse.
                BitmapDrawable bmpLandscape = new BitmapDrawable(BitmapCache.loadBitmap(0, R.drawable.protractor_background));
                background.setBackgroundDrawable(bmpLandscape);
                break;
            }
            case LandscapeReverse: {
                BitmapDrawable bmpLandscapeReverse = new BitmapDrawable(BitmapCache.loadBitmap(180, R.drawable.protractor_background));
                background.setBackgroundDrawable(bmpLandscapeReverse);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps the activity requested as portrait; turning is handled in refresh by swapping layouts
     * from sensor reports.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds the first layout from the tracker's current orientation, then adds the menu, the
     * views, the sensor listener and the button wiring. The order matters because each later step
     * looks up views in the layout set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A portrait-reverse start also opens the portrait layout, in upright mode.
        if (OrientationTracker.currentOrientation == DeviceOrientation.Portrait || OrientationTracker.currentOrientation == DeviceOrientation.PortraitReverse) {
            setContentView(R.layout.level_portrait);
            orientation = DeviceOrientation.Portrait;
            bubbleMode = BubbleMode.Upright;

        } else if (OrientationTracker.currentOrientation == DeviceOrientation.Landscape) {
            CarpenterSettings.landscapeOrientation = 2;
            CarpenterSettings.portraitOrientation = 0;
            setContentView(R.layout.level_landscape);
            orientation = DeviceOrientation.Landscape;
            bubbleMode = BubbleMode.Upright;
        } else if (OrientationTracker.currentOrientation == DeviceOrientation.LandscapeReverse) {
            CarpenterSettings.landscapeOrientation = 3;
            CarpenterSettings.portraitOrientation = 0;
            setContentView(R.layout.level_landscape_reverse);
            orientation = DeviceOrientation.LandscapeReverse;
            bubbleMode = BubbleMode.Upright;
        } else {

            // For any other pose, such as lying flat, this reopens the layout recorded by refresh.
            // A portraitOrientation of 0 means a landscape side came last, and a
            // landscapeOrientation of 2 or 3 picks which side; the bubble mode is then FaceUp.
            if (CarpenterSettings.portraitOrientation == 0) {
                switch (CarpenterSettings.landscapeOrientation) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        CarpenterSettings.landscapeOrientation = 2;
                        CarpenterSettings.portraitOrientation = 0;
                        setContentView(R.layout.level_landscape);
                        orientation = DeviceOrientation.Landscape;
                        break;
                    }
                    case 3: {
                        CarpenterSettings.landscapeOrientation = 3;
                        CarpenterSettings.portraitOrientation = 0;
                        setContentView(R.layout.level_landscape_reverse);
                        orientation = DeviceOrientation.LandscapeReverse;
                        break;
                    }
                    default: {
                        setContentView(R.layout.level_portrait);
                        orientation = DeviceOrientation.Portrait;
                        break;
                    }
                }
            } else {
                setContentView(R.layout.level_portrait);
                orientation = DeviceOrientation.Portrait;
            }
            bubbleMode = BubbleMode.FaceUp;
        }

        Logger.log("Level CarpenterLandscapeOrientation", " " + CarpenterSettings.landscapeOrientation);

        // Shows the menu bar for ten seconds after launch unless an exit was requested or tools
        // are disabled; the exitRequested flag is cleared whenever the menu is not shown.
        if (!Carpenter.exitRequested && Carpenter.toolsEnabled) {
            menuBar = (LinearLayout) findViewById(R.id.menubar_box);
            menuBar.removeAllViews();
            menuBar.addView(createMenuView());
            menuBar.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 10000);
        } else {
            Carpenter.exitRequested = false;
        }

        setupBubbleAndBackground();

        bubbleView.setBubbleMode(bubbleMode, orientation);

        // The smoother runs only when SensorSmoother.hasSdkIntField reports true; otherwise the
        // fixed weight of about 0.05 is used.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        smoothingEnabled = SensorSmoother.hasSdkIntField();

        // Draws an initial tilt from the static gravity values, which keep the values left by any
        // earlier instance.
        updateTilt();

        sensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent sensorEvent) {
                smoothingFactor = 0.05000000074505806;
                if (smoothingEnabled) {
                    // The smoother returns the factor at [0] and the next restCount at [1]; the
                    // state is carried between events.
                    double[] result = SensorSmoother.computeSmoothing(smoothedValues, sensorEvent, restCount);
                    smoothingFactor = result[0];
                    restCount = (int) result[1];
                }
                // This is applied after the smoother runs, so restCount keeps advancing while
                // the reading is held.
                if (frozen) {
                    smoothingFactor = 0;
                }
                // Exponential low-pass filter: new = raw * f + old * (1 - f). With f about 0.05,
                // an old value of 0 and a raw value of 9.8, gravity moves to about 0.49 on the
                // first event. With f = 0 the old value is kept, which is how hold freezes the
                // reading.
                smoothedValues[0] = gravityX = (float) (sensorEvent.values[0] * smoothingFactor + gravityX * (1.0 - smoothingFactor));
                smoothedValues[1] = gravityY = (float) (sensorEvent.values[1] * smoothingFactor + gravityY * (1.0 - smoothingFactor));
                smoothedValues[2] = gravityZ = (float) (sensorEvent.values[2] * smoothingFactor + gravityZ * (1.0 - smoothingFactor));

                updateTilt();
            }
        };
        // Button wiring, the orientation pipeline and the touch listener attach last, once all
        // views exist.
        onOrientationChange();
        onLayoutReady();
        attachTouchListener();
    }

    /**
     * Saves calibration and stops sensor updates. onResume reverses both, so the listener is
     * registered only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        CarpenterSettings.saveLevelCalibration(this);
        sensorManager.unregisterListener(sensorListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarpenterSettings.loadLevelCalibration(this);
        // Calibration is reloaded before registering, so the first event is measured against the
        // saved offsets; events then arrive at the fastest rate, each nudging the filtered values.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }
}
