/*
 * Robolectric checks of the plumb tool. Each test starts a fresh process and a Plumb activity
 * through AppRun and feeds three-axis readings with AppRun.feed. It then reads the two-line angle
 * text, private view fields through ReflectionHelpers, or the static CarpenterSettings offset. The
 * small helpers below only look views up by id, so every test depends on the ids in the Plumb
 * layout.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlumbTest {
    /**
     * Kept so the calibration test can pause and stop this activity before it starts a second one.
     */
    private ActivityController<Plumb> controller;
    private Plumb plumb;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.PLUMB);
        plumb = controller.get();
    }

    private String text() {
        // The text has two lines, X first and Y second, and each line ends in either ° or rad.
        return ((RotateableXYTextView) plumb.findViewById(R.id.angle_text)).getText().toString();
    }

    /** The X value of the text. */
    private double x() {
        return AppRun.xyValue(text(), 0);
    }

    private void calibrate() {
        AppRun.click(plumb.findViewById(R.id.calibration));
    }

    private void hold() {
        AppRun.click(plumb.findViewById(R.id.hold));
    }

    @Test
    public void readingsShowAsAnglesInDegreesOrRadiansAndMoveTheViews() {
        AppRun.feed(0f, 9.81f, 0f, 200);
        // An upright reading, with all of gravity on Y, shows zero on both axes.
        assertEquals("X: 0.0°\nY: 0.0°", text());

        // Past 25° the text shows the full angle and the awl swings at most 25°, in both units.
        AppRun.feed(-6.0f, 7.76f, 0f, 200);
        // (-6.0, 7.76) has a length of about 9.81 with 6.0 across, a tilt near 37.6°, which is
        // past the 25° limit; the text shows it as positive.
        assertEquals(37.6, x(), 0.3);
        float swing = ReflectionHelpers.getField(plumb.findViewById(R.id.plumb_awl), "swingAngle");
        // The awl stops at the limit and has the opposite sign to the text.
        assertEquals(-25.0, swing, 0.01);
        double pointX = ReflectionHelpers.getField(plumb.findViewById(R.id.plumb_red_point), "pointX");
        assertTrue(pointX != 0);

        plumb.findViewById(R.id.angle_text).performClick();
        assertTrue(text().endsWith(" rad"));
        // 37.6° is about 0.656 rad, so the same reading must come back converted.
        assertEquals(Math.toRadians(37.6), x(), 0.01);
        plumb.findViewById(R.id.angle_text).performClick();
        assertTrue(text().endsWith("°"));
        assertEquals(37.6, x(), 0.3);
    }

    @Test
    public void holdFreezesTheReadingsUntilReleased() {
        AppRun.feed(0f, 9.81f, 0f, 200);
        hold();
        AppRun.feed(1.7f, 9.66f, 0f, 200);
        // While held, the new tilted readings leave the earlier zero on screen.
        assertEquals("X: 0.0°\nY: 0.0°", text());
        hold();
        AppRun.feed(1.7f, 9.66f, 0f, 200);
        // (1.7, 9.66) is about a 10° tilt, and it shows as negative once the hold is released.
        assertEquals(-10.0, x(), 0.3);
    }

    @Test
    public void calibrateOnlyWhenUprightAndTheOffsetIsSavedAndLoaded() {
        AppRun.feed(1.0f, 0f, 9.75f, 200);
        calibrate();
        // Lying flat, with gravity on Z, is not upright, so calibrate keeps the offset at zero.
        assertEquals(0f, CarpenterSettings.plumbCalibrationXToY, 0f);

        AppRun.feed(1.7f, 9.66f, 0f, 200);
        calibrate();
        AppRun.feed(1.7f, 9.66f, 0f, 5);
        assertEquals(0.0, x(), 0.05);

        float saved = CarpenterSettings.plumbCalibrationXToY;
        controller.pause().stop();
        // Cleared after stop, so the assert below passes only if starting the tool again loads the
        // stored value.
        CarpenterSettings.plumbCalibrationXToY = 0f;
        AppRun.tool(AppRun.PLUMB);
        assertEquals(saved, CarpenterSettings.plumbCalibrationXToY, 0f);
    }
}
