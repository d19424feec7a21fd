/*
 * Robolectric checks of the surface level. A fresh Surface activity is fed three-axis readings,
 * and the tests read the two lines of the angle text, the bubble's private offsetX and the
 * rotation of the calibration button view, which stands for the layout's turn. Hold, calibrate and
 * the stored calibration offset are driven through clicks and CarpenterSettings. AppRun.settle
 * changes the landscape side, and the layout is rebuilt on each change.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.orientation.AngleUtil;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {
    private ActivityController<Surface> controller;
    private Surface surface;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.SURFACE);
        surface = controller.get();
    }

    private String text() {
        return ((RotateableXYTextView) surface.findViewById(R.id.angle_text)).getText().toString();
    }

    private double value(int line) {
        return AppRun.xyValue(text(), line);
    }

    private void click(int id) {
        AppRun.click(surface.findViewById(id));
    }

    private float layoutTurn() {
        // 90 on the starting side and -90 on side 3, as the last test checks.
        return ((RotateableButtonViewGroup) surface.findViewById(R.id.calibration)).getRotateableButtonView().rotateDegrees;
    }

    @Test
    public void readingsShowAsAnglesAndMoveTheBubble() {
        AppRun.feed(0f, 0f, 9.81f, 200);
        assertEquals("X: 0.0°\nY: 0.0°", text());

        AppRun.feed(2.0f, 1.0f, 9.5f, 300);
        // The Y reading 1.0 goes to the first line with its sign flipped, and the X reading 2.0
        // goes to the second line; both reference values use 9.81 and a bias of 0.
        assertEquals(-Math.toDegrees(AngleUtil.safeAsinWithBias(1.0f, 9.81f, 0f)), value(0), 0.15);
        assertEquals(Math.toDegrees(AngleUtil.safeAsinWithBias(2.0f, 9.81f, 0f)), value(1), 0.15);
        int offsetX = ReflectionHelpers.getField(surface.findViewById(R.id.surface_bubble), "offsetX");
        // The bubble moves left for this tilt.
        assertTrue(offsetX < 0);

        double degrees = value(0);
        surface.findViewById(R.id.angle_text).performClick();
        // The radians value must match the degree reading converted, to within 0.001.
        assertEquals(Math.toRadians(degrees), value(0), 0.001);
        assertTrue(text().endsWith(" rad"));
    }

    @Test
    public void holdFreezesAndCalibrateTakesOffsetsOnlyNearFlat() {
        AppRun.feed(2.0f, 1.0f, 9.5f, 300);
        click(R.id.hold);
        AppRun.feed(0f, 0f, 9.81f, 300);
        // The held second line keeps the tilted value of about 11.8° even though flat readings now
        // arrive.
        assertTrue(value(1) > 11);
        click(R.id.hold);

        AppRun.feed(7.5f, 0f, 6.3f, 300);
        click(R.id.calibration);
        // (7.5, 0, 6.3) is about 50° from flat, so calibrate keeps the offset at zero.
        assertEquals(0f, CarpenterSettings.surfaceCalibrationXToZ, 0f);

        AppRun.feed(2.0f, 1.0f, 9.5f, 300);
        click(R.id.calibration);
        AppRun.feed(2.0f, 1.0f, 9.5f, 5);
        // After calibrating near flat, the same reading shows zero on both lines.
        assertEquals("X: 0.0°\nY: 0.0°", text());

        float saved = CarpenterSettings.surfaceCalibrationXToZ;
        controller.pause().stop();
        // Cleared after stop, so the assert below passes only if the new start loads the stored
        // offset.
        CarpenterSettings.surfaceCalibrationXToZ = 0f;
        AppRun.tool(AppRun.SURFACE);
        assertEquals(saved, CarpenterSettings.surfaceCalibrationXToZ, 0f);
    }

    @Test
    public void settledLandscapeChangesSwapTheLayoutAndFaceUpKeepsIt() throws InterruptedException {
        // The layout starts turned by 90.
        assertEquals(90f, layoutTurn(), 0f);
        View bubble = surface.findViewById(R.id.surface_bubble);

        AppRun.settle(-9.81f, 0f, 0f);
        assertEquals(-90f, layoutTurn(), 0f);
        assertEquals(3, CarpenterSettings.landscapeOrientation);
        // A new bubble view shows that the layout was inflated again for side 3.
        assertNotSame(bubble, surface.findViewById(R.id.surface_bubble));

        Thread.sleep(900);
        AppRun.settle(0f, 0f, 9.81f);
        // Lying face up settles no side, so the layout keeps -90.
        assertEquals(-90f, layoutTurn(), 0f);

        AppRun.settle(9.81f, 0f, 0f);
        assertEquals(90f, layoutTurn(), 0f);
        // Gravity on +X gives side 2 and turns the layout back to 90.
        assertEquals(2, CarpenterSettings.landscapeOrientation);
    }
}
