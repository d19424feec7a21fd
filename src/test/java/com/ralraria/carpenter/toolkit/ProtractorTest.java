/*
 * Robolectric checks of the protractor. A fresh Protractor activity is started, and down, move and
 * up events are sent straight to the dial view. The tests then read the two-line text (the angle,
 * then 180° minus it), the hand's private angle field, and the menu's visibility. Touches are
 * placed relative to the middle of the display height, and AppRun.settle turns the device to the
 * other side. A stop followed by a new start shows that the angle is kept.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.protractor.Protractor;
import com.ralraria.carpenter.toolkit.widget.RotateableXYTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProtractorTest {
    private ActivityController<Protractor> controller;
    private Protractor protractor;
    /**
     * Half the display height; touches at mid - 100 and mid + 100 lie 100 px above and below it.
     */
    private int mid;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.PROTRACTOR);
        protractor = controller.get();
        mid = protractor.getWindowManager().getDefaultDisplay().getHeight() / 2;
    }

    private String text() {
        return ((RotateableXYTextView) protractor.findViewById(R.id.angle_text)).getText().toString();
    }

    /** A touch on the dial that ends at (x, y) after the given number of moves. */
    private void drag(float x, float y, int moves) {
        View dial = protractor.findViewById(R.id.protractor_background);
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Every event uses the same point, so only the down position and the number of moves
        // differ between touches; the tests show that 9 moves set the angle, 8 change nothing and
        // 7 open the menu.
        for (int i = 0; i < moves; i++) {
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + moves, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    private double handAngle() {
        // The field is a float; it is cast and then widened to double.
        return (float) ReflectionHelpers.getField(protractor.findViewById(R.id.protractor_hander), "angle");
    }

    @Test
    public void dragSetsTheAngleAroundTheLeftPivotWithMirroredTextAndHand() {
        assertEquals("90.0°\n90.0°", text());
        drag(100, mid - 100, 9);
        // 100 px right of the left edge and 100 px up gives 45°, and the second line shows 180 -
        // 45 = 135.
        assertEquals("45.0°\n135.0°", text());
        assertEquals(45.0, handAngle(), 0.01);

        protractor.findViewById(R.id.angle_text).performClick();
        // 45° is 0.785 rad and 135° is 2.356 rad, printed to three decimals.
        assertEquals("0.785 rad\n2.356 rad", text());
    }

    @Test
    public void angleIsClampedAndShortTouchesToggleTheMenu() {
        drag(-50, mid - 100, 9);
        // A touch left of the edge reads 0° when it is above the middle and 180° when it is below.
        assertEquals("0.0°\n180.0°", text());
        drag(-50, mid + 100, 9);
        assertEquals("180.0°\n0.0°", text());

        View menu = protractor.findViewById(R.id.menubar_box);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        drag(100, mid - 100, 8);
        // Eight moves change neither the angle nor the menu.
        assertEquals("180.0°\n0.0°", text());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        drag(100, mid - 100, 7);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void reverseSideMeasuresFromTheRightEdgeAndKeepsTheAngle() throws InterruptedException {
        drag(100, mid - 100, 9);
        AppRun.settle(-9.81f, 0f, 0f);
        assertEquals(3, CarpenterSettings.landscapeOrientation);
        // Turning to side 3 keeps both the text and the hand at 45°.
        assertEquals("45.0°\n135.0°", text());
        assertEquals(45.0, handAngle(), 0.01);

        Thread.sleep(900);
        AppRun.idle();
        int width = protractor.getWindowManager().getDefaultDisplay().getWidth();
        drag(width - 100, mid - 100, 9);
        // On the reversed side the same 100 px offset, now taken from the right edge, reads 135°.
        assertEquals("135.0°\n45.0°", text());
    }

    @Test
    public void angleIsSavedOnPauseAndShownOnTheNextStart() {
        drag(100, mid - 100, 9);
        controller.pause().stop();
        protractor = AppRun.<Protractor>tool(AppRun.PROTRACTOR).get();
        assertEquals("45.0°\n135.0°", text());
        // Exact equality: the restored hand angle is exactly 45.
        assertTrue(handAngle() == 45.0);
    }
}
