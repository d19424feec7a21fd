/*
 * Drives the menu bar on the Plumb tool. A short touch on the background toggles the bar, and the
 * bar hides itself ten seconds after it shows. Its buttons show a pressed drawable and shadow,
 * start another tool and finish the current one. Further tests cover the running tool's own
 * button, leaving a tool with back so the launcher reopens it later, and turning the device after
 * switching from a tool to Plumb.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.levelbar.Level;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;
import com.ralraria.carpenter.toolkit.surfacebar.Surface;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonView;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
    private ActivityController<Plumb> controller;
    private Plumb plumb;
    private View menu;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.PLUMB);
        plumb = controller.get();
        menu = plumb.findViewById(R.id.menubar_box);
    }

    private RotateableButtonView button(int id) {
        return ((RotateableButtonViewGroup) plumb.findViewById(id)).getRotateableButtonView();
    }

    @Test
    public void tapTogglesTheMenuBarWhichHidesItselfAfterTenSeconds() {
        assertEquals(View.INVISIBLE, menu.getVisibility());
        View background = plumb.findViewById(R.id.background);
        // Two one-pixel moves still count as a tap.
        AppRun.touch(background, 2);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // All five buttons lie inside the window, each covered by its shadow, not sized by it.
        View window = plumb.getWindow().getDecorView();
        int[] ids = {R.id.menubar_plumb, R.id.menubar_surface, R.id.menubar_level, R.id.menubar_ruler, R.id.menubar_protractor};
        for (int id : ids) {
            View button = plumb.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= window.getWidth());
            assertTrue(at[1] >= 0 && at[1] + button.getHeight() <= window.getHeight());
            assertEquals(button.getWidth(), ((View) button.getParent()).getWidth());
        }
        AppRun.touch(background, 2);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Eight pixels of movement no longer counts as a tap, so the hidden bar stays hidden.
        AppRun.touch(background, 8);
        assertEquals(View.INVISIBLE, menu.getVisibility());

        AppRun.touch(background, 0);
        // idleFor advances looper time: the bar is still visible at nine seconds and hidden once
        // the tenth has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void menuButtonsOpenOtherToolsAndShowTheirPressedState() {
        AppRun.touch(plumb.findViewById(R.id.background), 0);
        RotateableButtonView surface = button(R.id.menubar_surface);
        Drawable normal = surface.buttonDrawable;
        long t = SystemClock.uptimeMillis();
        // The down event alone swaps the drawable and shows the Surface button's shadow, before
        // any click happens.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertNotSame(normal, surface.buttonDrawable);
        assertEquals(View.VISIBLE, plumb.findViewById(R.id.white_shadow2).getVisibility());
        // The up event 50 ms later completes the click: the shadow hides again and the Surface
        // activity is requested.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        AppRun.idle();
        assertEquals(View.INVISIBLE, plumb.findViewById(R.id.white_shadow2).getVisibility());

        Intent next = shadowOf(plumb).getNextStartedActivity();
        assertEquals(Surface.class.getName(), next.getComponent().getClassName());
        // Switching tools finishes the current tool instead of leaving it on the back stack.
        assertTrue(plumb.isFinishing());
    }

    @Test
    public void theCurrentToolsButtonOnlyEnablesTools() {
        AppRun.touch(plumb.findViewById(R.id.background), 0);
        // Cleared by hand, to check that pressing the running tool's own button sets it again and
        // starts nothing.
        Carpenter.toolsEnabled = false;
        button(R.id.menubar_plumb).performClick();
        assertTrue(Carpenter.toolsEnabled);
        assertNull(shadowOf(plumb).getNextStartedActivity());
        assertFalse(plumb.isFinishing());
    }

    @Test
    public void backLeavesTheToolAndTheLastToolSavedOpensNext() {
        Level level = AppRun.<Level>tool(AppRun.LEVEL).get();
        // Back is sent straight to onKeyDown, where a real key press would arrive.
        level.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(level.isFinishing());
        assertTrue(Carpenter.exitRequested);

        // A new launcher reads the saved launch state, which holds the last tool (LEVEL here), and
        // that index's intent points at Level.
        AppRun.launcher();
        assertEquals(AppRun.LEVEL, CarpenterSettings.launchState);
        assertEquals(Level.class.getName(), Carpenter.toolIntents[CarpenterSettings.launchState].getComponent().getClassName());
    }

    @Test
    public void leavingASwappingToolForPlumbThenTurningKeepsPlumbRunning() throws InterruptedException {
        for (int tool : new int[] {AppRun.SURFACE, AppRun.PROTRACTOR}) {
            // For each of these tools the switch to Plumb is done in the order the system uses:
            // the old tool pauses, Plumb starts from the recorded intent, and then the old tool
            // stops and is destroyed.
            ActivityController<CarpenterTools> from = AppRun.tool(tool);
            AppRun.touch(from.get().findViewById(R.id.background), 0);
            AppRun.click(from.get().findViewById(R.id.menubar_plumb));
            from.pause();
            plumb = AppRun.<Plumb>start(shadowOf(from.get()).getNextStartedActivity()).get();
            from.stop().destroy();
            // Two landscape poses in turn, each with a small y component; afterwards Plumb must
            // still show its "X: " angle text.
            AppRun.settle(-9.81f, 0.3f, 0f);
            AppRun.settle(9.81f, 0.3f, 0f);
            assertTrue(((TextView) plumb.findViewById(R.id.angle_text)).getText().toString().startsWith("X: "));
        }
    }
}
