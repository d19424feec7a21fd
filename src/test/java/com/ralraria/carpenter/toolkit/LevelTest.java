/*
 * Runs the Level tool through AppRun. Accelerometer readings go in with feed or settle, and the
 * tests read back the angle text, the bubble's mode and offset, the turn of the buttons and the
 * saved calibration. The hold button defers orientation changes, calibration is kept per mode in
 * CarpenterSettings, and the saved value must come back after the tool is stopped and started
 * again.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.levelbar.BubbleMode;
import com.ralraria.carpenter.toolkit.levelbar.Level;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * A one-unit component against 9.75 on the gravity axis: atan2(1, 9.75) is about 5.86 degrees,
     * which each check expects within 0.15.
     */
    private static final double TILT = Math.toDegrees(Math.atan2(1.0, 9.75));
    private ActivityController<Level> controller;
    private Level level;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.LEVEL);
        level = controller.get();
    }

    private String text() {
        return ((RotateableTextView) level.findViewById(R.id.angle_tv)).getText().toString();
    }

    private double degrees() {
        return Double.parseDouble(text().replace("°", ""));
    }

    private BubbleMode mode() {
        return ReflectionHelpers.getField(level, "bubbleMode");
    }

    private float layoutTurn() {
        return ((RotateableButtonViewGroup) level.findViewById(R.id.calibration)).getRotateableButtonView().rotateDegrees;
    }

    private void calibrate() {
        AppRun.click(level.findViewById(R.id.calibration));
    }

    private void hold() {
        AppRun.click(level.findViewById(R.id.hold));
    }

    @Test
    public void faceUpTiltShowsInTextAndBubbleInDegreesOrRadians() {
        assertEquals(BubbleMode.FaceUp, mode());
        // Face up, gravity lies on z, and the one-unit x component is the tilt.
        AppRun.feed(1.0f, 0f, 9.75f, 300);
        assertEquals(TILT, degrees(), 0.15);
        int offset = ReflectionHelpers.getField(level.findViewById(R.id.bubble), "bubbleOffset");
        assertTrue(offset > 0);

        // Clicking the angle text switches units: 5.86 degrees then reads about 0.102 rad, checked
        // within 0.003.
        level.findViewById(R.id.angle_tv).performClick();
        assertTrue(text().endsWith(" rad"));
        assertEquals(Math.toRadians(TILT), Double.parseDouble(text().replace(" rad", "")), 0.003);
    }

    @Test
    public void settledOrientationsChangeBubbleModeAndLayout() throws InterruptedException {
        // Each pose is settled before the tilt is fed, so the mode has already switched when the
        // tilt is measured.
        AppRun.settle(0f, 9.81f, 0f);
        assertEquals(BubbleMode.Upright, mode());
        AppRun.feed(1.0f, 9.75f, 0f, 300);
        assertEquals(TILT, degrees(), 0.15);

        AppRun.settle(0f, -9.81f, 0f);
        assertEquals(BubbleMode.UpsideDown, mode());
        AppRun.feed(1.0f, -9.75f, 0f, 300);
        assertEquals(TILT, degrees(), 0.15);

        AppRun.settle(9.81f, 0f, 0f);
        // In landscape the buttons turn by 90 while the bubble stays Upright, and with gravity now
        // on x the one-unit tilt moves to y.
        assertEquals(90f, layoutTurn(), 0f);
        assertEquals(BubbleMode.Upright, mode());
        AppRun.feed(9.75f, -1.0f, 0f, 300);
        assertEquals(TILT, degrees(), 0.15);

        AppRun.settle(-9.81f, 0f, 0f);
        assertEquals(-90f, layoutTurn(), 0f);
        AppRun.settle(0f, 0f, 9.81f);
        assertEquals(BubbleMode.FaceUp, mode());
        AppRun.settle(0f, 9.81f, 0f);
        assertEquals(0f, layoutTurn(), 0f);
    }

    @Test
    public void holdDefersOrientationChangesAndCalibrationIsPerModeAndSaved() throws InterruptedException {
        AppRun.feed(1.0f, 0f, 9.75f, 300);
        hold();
        // While hold is on, the upright pose is ignored: the mode stays FaceUp and the text keeps
        // the earlier tilt.
        AppRun.settle(0f, 9.81f, 0f);
        assertEquals(BubbleMode.FaceUp, mode());
        assertEquals(TILT, degrees(), 0.15);
        calibrate();
        // A calibrate() press while hold is on is expected to leave calibrationXToZ at 0.
        assertEquals(0f, CarpenterSettings.calibrationXToZ, 0f);
        hold();
        // Releasing hold lets the deferred change through once the looper has run and a second of
        // wall time has passed.
        AppRun.idle();
        Thread.sleep(1000);
        AppRun.idle();
        assertEquals(BubbleMode.Upright, mode());

        AppRun.settle(1.0f, 0f, 9.75f);
        AppRun.feed(1.0f, 0f, 9.75f, 300);
        // Calibrating face up at this tilt makes the next readings show 0.0°, and calibrationXToY
        // stays untouched.
        calibrate();
        AppRun.feed(1.0f, 0f, 9.75f, 5);
        assertEquals("0.0°", text());
        assertEquals(0f, CarpenterSettings.calibrationXToY, 0f);

        float saved = CarpenterSettings.calibrationXToZ;
        // Pausing and stopping the tool stores the value. It is then cleared in memory, and the
        // restarted tool must read it back.
        controller.pause().stop();
        CarpenterSettings.calibrationXToZ = 0f;
        AppRun.tool(AppRun.LEVEL);
        assertEquals(saved, CarpenterSettings.calibrationXToZ, 0f);
    }
}
