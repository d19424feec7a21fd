/*
 * Robolectric checks of the ruler. Drags are sent to the activity, and each test reads the
 * position field of the three page views in the LinearLayout and that layout's vertical scroll.
 * One page is drawn onto a recording Canvas to measure its tick spacing and collect its labels.
 * The switch buttons, a settled side change and a restart in a new process are each checked
 * against page order, direction field and scroll, with expected scrolls written in multiples of h.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.ruler.Ruler;
import com.ralraria.carpenter.toolkit.widget.RulerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulerTest {
    private ActivityController<Ruler> controller;
    private Ruler ruler;
    /**
     * The display height in whole pixels; the expected scrolls below treat one page as h tall.
     */
    private int h;

    @Before
    public void start() {
        AppRun.freshProcess();
        controller = AppRun.tool(AppRun.RULER);
        ruler = controller.get();
        h = (int) Ruler.displayHeight;
    }

    private ViewGroup pages() {
        return (ViewGroup) ruler.findViewById(R.id.LinearLayout);
    }

    private int[] positions() {
        int[] result = new int[pages().getChildCount()];
        for (int i = 0; i < result.length; i++) {
            // Reads each child's private position field, in layout order.
            result[i] = ReflectionHelpers.getField(pages().getChildAt(i), "position");
        }
        return result;
    }

    private int scroll() {
        return pages().getScrollY();
    }

    /** A finger drag on the ruler, upwards for positive dy, in steps of at most 40 px. */
    private void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        float y = 5000;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // A first 20 px step comes before the loop, and the loop then covers the full |dy|, so the
        // finger moves |dy| + 20 in all; for drag(300) that is 20, then seven steps of 40, then
        // 20.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y -= Math.signum(dy) * 20, 0));
        for (int left = Math.abs(dy); left > 0; left -= 40) {
            t += 10;
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y -= Math.signum(dy) * Math.min(40, left), 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, y, 0));
        AppRun.idle();
    }

    private void click(int id) {
        ruler.findViewById(id).performClick();
    }

    @Test
    public void pagesHaveInchAndCmTicksByYdpiAndDragsScrollThem() {
        assertArrayEquals(new int[] {1, 2, 3}, positions());
        RulerView page = (RulerView) pages().getChildAt(1);
        final List<Float> inch = new ArrayList<Float>(), cm = new ArrayList<Float>();
        final List<String> labels = new ArrayList<String>();
        // A 320 by h bitmap gives the page room to draw; the overrides record instead of painting.
        page.draw(new Canvas(Bitmap.createBitmap(320, h, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] line, Paint paint) {
                // Keeps only horizontal single lines; those starting at x = 0 count as inch ticks
                // and the rest as cm ticks.
                if (line.length == 4 && line[1] == line[3]) {
                    (line[0] == 0 ? inch : cm).add(line[1]);
                }
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // Sixteenths of an inch and millimetres apart, on the screen's ydpi.
        assertEquals(page.screenYdpi / 16, (inch.get(33) - inch.get(1)) / 32, 0.1);
        // Index 1 to index 21 spans 20 millimetre ticks, each ydpi / 25.4 apart.
        assertEquals(page.screenYdpi / 25.4, (cm.get(21) - cm.get(1)) / 20, 0.1);
        // The second page runs from about 2.9 in (7.4 cm) to 5.9 in (14.9 cm).
        assertTrue(labels.containsAll(Arrays.asList("3", "4", "5", "8", "14")));
        // The inch label is not on the second page.
        assertFalse(labels.contains("inch"));

        drag(300);
        assertEquals(300, scroll(), 20);
        drag(-100);
        // Dragging back by 100 leaves about 200, with a wider tolerance.
        assertEquals(200, scroll(), 40);
    }

    @Test
    public void scrollingPastAPageShiftsPagesBothWaysDownToPageOne() {
        drag(2 * h + 100);
        assertArrayEquals(new int[] {2, 3, 4}, positions());
        // Passing the second page moves every position up by one, and the scroll drops by one
        // page, from 2h + 100 to about h + 100.
        assertEquals(h + 100, scroll(), 40);

        drag(-(h / 2));
        // Scrolling back under one page height restores pages 1, 2 and 3.
        assertArrayEquals(new int[] {1, 2, 3}, positions());
        drag(-(3 * h));
        assertArrayEquals(new int[] {1, 2, 3}, positions());
        // A further long drag stops at zero with page 1 first; no page comes before it.
        assertEquals(0, scroll());
    }

    @Test
    public void switchesChangeDirectionPageOrderAndScroll() {
        ViewGroup bottom = (ViewGroup) ruler.findViewById(R.id.ruler_switchbutton_box_bottom);
        ViewGroup top = (ViewGroup) ruler.findViewById(R.id.ruler_switchbutton_box_top);
        drag(300);
        int scrolled = scroll();

        click(R.id.ruler_switch_up_down);
        // Up-down sets direction 3 on the pages but keeps their order and the scroll.
        assertEquals(3, (int) ReflectionHelpers.getField(pages().getChildAt(0), "direction"));
        assertArrayEquals(new int[] {1, 2, 3}, positions());
        assertEquals(1, bottom.getChildCount());
        assertEquals(scrolled, scroll());

        click(R.id.ruler_switch_left_right);
        assertEquals(4, (int) ReflectionHelpers.getField(pages().getChildAt(0), "direction"));
        // Left-right sets direction 4 and reverses the pages.
        assertArrayEquals(new int[] {3, 2, 1}, positions());
        assertEquals(1, top.getChildCount());
        assertEquals(0, bottom.getChildCount());
        // The scroll is mirrored within the 2h range; with scrolled = 300 it becomes 2h - 300.
        assertEquals(2 * h - scrolled, scroll());

        click(R.id.ruler_cancel);
        assertArrayEquals(new int[] {3, 2, 1}, positions());
        // Cancel keeps the order and moves the scroll to 2h.
        assertEquals(2 * h, scroll());
    }

    @Test
    public void settledSideChangeSwapsLayoutAndMirrorsScroll() throws InterruptedException {
        drag(300);
        int scrolled = scroll();
        AppRun.settle(-9.81f, 0f, 0f);
        assertEquals(3, CarpenterSettings.landscapeOrientation);
        // Gravity on -X settles on side 3, which reverses the pages just as left-right does.
        assertArrayEquals(new int[] {3, 2, 1}, positions());
        assertEquals(2 * h - scrolled, scroll());
        // The cancel button's group now sits in the top box.
        assertSame(ruler.findViewById(R.id.ruler_switchbutton_box_top),
                ruler.findViewById(R.id.ruler_cancel).getParent().getParent());
    }

    @Test
    public void stateIsRestoredInANewProcessMirroredWhenTheSideChanged() throws InterruptedException {
        drag(2 * h + 100);
        click(R.id.ruler_switch_up_down);
        AppRun.settle(-9.81f, 0f, 0f);
        int scrolled = scroll();
        assertArrayEquals(new int[] {4, 3, 2}, positions());
        controller.pause().stop();

        AppRun.freshProcess();
        ruler = AppRun.<Ruler>tool(AppRun.RULER).get();
        // The new process gets back the order, direction and scroll that were stored at stop.
        assertArrayEquals(new int[] {4, 3, 2}, positions());
        assertEquals(3, (int) ReflectionHelpers.getField(pages().getChildAt(0), "direction"));
        assertEquals(scrolled, scroll());
        ruler.finish();

        // Setting the tracker to Landscape before the start makes the restored state flip: the
        // order runs back to 2, 3, 4 and the scroll is mirrored.
        OrientationTracker.currentOrientation = DeviceOrientation.Landscape;
        ruler = AppRun.<Ruler>start(Carpenter.toolIntents[AppRun.RULER]).get();
        assertArrayEquals(new int[] {2, 3, 4}, positions());
        assertEquals(2 * h - scrolled, scroll());
    }
}
