/*
 * Test helper shared by the Robolectric tests. freshProcess resets the app's static state and
 * registers a new shadow accelerometer, and launcher, tool and start build activities with setup()
 * and then drain the main looper. feed, settle, touch and click drive input and drain the looper
 * again afterwards. Call freshProcess first in every test: feed sends to the accelerometer it
 * creates, and the statics keep values from earlier tests.
 */
package com.ralraria.carpenter.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.levelbar.Level;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableMultiButtonViewGroup;

import com.tormerio.app.framework.activity.HSActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: runs the app as the device does (launcher first, then a tool) and feeds it input. */
public final class AppRun {
    /**
     * Indexes into Carpenter.toolIntents and values of CarpenterSettings.launchState; MenuBarTest
     * expects launchState to equal LEVEL after leaving Level.
     */
    public static final int PLUMB = 0, SURFACE = 1, LEVEL = 2, RULER = 3, PROTRACTOR = 4;
    private static Sensor accelerometer;

    /** The app keeps its state in statics, which outlive one test in Robolectric's class loader. */
    public static void freshProcess() {
        // With the counter back at zero, HSActivity sends SESSION_START again on the next start.
        ReflectionHelpers.setStaticField(HSActivity.class, "startedActivities", 0);
        ReflectionHelpers.setStaticField(OrientationTracker.class, "listener", null);
        OrientationTracker.currentOrientation = null;
        Carpenter.exitRequested = true;
        Carpenter.toolsEnabled = true;
        ReflectionHelpers.setStaticField(Plumb.class, "orientationValues", new float[3]);
        ReflectionHelpers.setStaticField(Plumb.class, "holding", false);
        ReflectionHelpers.setStaticField(Plumb.class, "inDegrees", true);
        ReflectionHelpers.setStaticField(Surface.class, "accelerometerValues", new float[3]);
        ReflectionHelpers.setStaticField(Surface.class, "holdActive", false);
        ReflectionHelpers.setStaticField(Surface.class, "inDegrees", true);
        ReflectionHelpers.setStaticField(Level.class, "smoothedValues", new float[3]);
        ReflectionHelpers.setStaticField(Level.class, "frozen", false);
        ReflectionHelpers.setStaticField(Level.class, "showDegrees", true);
        Level.gravityX = 0;
        Level.gravityY = 0;
        Level.gravityZ = 0;
        CarpenterSettings.portraitOrientation = 1;
        CarpenterSettings.landscapeOrientation = 2;
        CarpenterSettings.rulerOldOrientation = 1;
        CarpenterSettings.rulerState = 1;
        CarpenterSettings.rulerIndex = 3;
        CarpenterSettings.rulerScrollY = 0f;
        // A new sensor on every reset; feed builds its events for this instance, so it works only
        // after freshProcess.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
    }

    public static ActivityController<Carpenter> launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent a device launcher uses, taken from the manifest's MAIN/LAUNCHER entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible; idle() then runs what it posted to the main looper.
        ActivityController<Carpenter> controller = Robolectric.buildActivity(Carpenter.class, intent).setup();
        idle();
        return controller;
    }

    /** Starts the tool as allow() would: the launcher first, then its intent from toolIntents. */
    public static <T extends Activity> ActivityController<T> tool(int index) {
        launcher();
        // start() reads Carpenter.toolIntents only after launcher() has run.
        return start(Carpenter.toolIntents[index]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The component's class name picks the activity class; a name that does not resolve
            // fails the test with an AssertionError instead of a checked exception.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Sends the same accelerometer reading many times, since the tools filter slowly. */
    public static void feed(float x, float y, float z, int times) {
        for (int i = 0; i < times; i++) {
            // Each event goes to every listener registered with the shadow SensorManager and is
            // stamped with the current elapsed-realtime nanoseconds.
            shadowOf(sensorManager()).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        // The looper is drained once after the whole batch, so the handler work the listeners
        // posted runs in order.
        idle();
    }

    /** Holds the device in a pose long enough for the tool's OrientationSensor to settle on it. */
    public static void settle(float x, float y, float z) throws InterruptedException {
        feed(x, y, z, 5);
        // A real one-second sleep and then idle(). OrientationAndBitmapCacheTest uses the same
        // pattern to let the half-second settle time pass.
        Thread.sleep(1000);
        idle();
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button inside one of the layouts' button groups (calibration, hold, menu). */
    public static void click(View group) {
        // Any view that is not a RotateableButtonViewGroup is cast to
        // RotateableMultiButtonViewGroup, so a view of any other type throws ClassCastException.
        View button = group instanceof RotateableButtonViewGroup ? ((RotateableButtonViewGroup) group).getRotateableButtonView()
                : ((RotateableMultiButtonViewGroup) group).getRotateableMultiButtonView();
        button.performClick();
    }

    /** The number on one line of an X/Y angle text, in degrees or radians. */
    public static double xyValue(CharSequence text, int line) {
        String t = text.toString().split("\n")[line];
        return Double.parseDouble(t.substring(3, t.indexOf(t.contains("rad") ? " rad" : "°")));
    }

    /** A touch in the middle of the view: down, the given number of moves, up. */
    public static void touch(View view, int moves) {
        long t = SystemClock.uptimeMillis();
        // Motion event coordinates are relative to the view, here its centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves; i++) {
            // Each move lands one pixel lower, so moves also sets how far the touch travels: with
            // 8 moves, the up event comes 8 pixels below the down.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + moves, 0));
        idle();
    }
}
