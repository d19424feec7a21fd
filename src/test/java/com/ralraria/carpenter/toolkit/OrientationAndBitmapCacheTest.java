/*
 * Tests the orientation pieces and the bitmap cache. OrientationTracker maps degree readings to
 * DeviceOrientation values and sends a message to its handler, and it listens only while a tool is
 * resumed. OrientationSensor posts an orientation only after it has held for a while. BitmapCache
 * reuses, rotates and scales down bitmaps. The counter handler runs on the main looper, so
 * messages are counted only after idle().
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;

import com.ralraria.carpenter.toolkit.cache.BitmapCache;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.plumbbob.Plumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrientationAndBitmapCacheTest {
    private int messages;
    private final Handler counter = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages++;
        }
    };

    @Before
    public void start() {
        AppRun.freshProcess();
    }

    @Test
    public void trackerMapsDegreeBandsAndNotifiesOnlyOnChange() {
        OrientationTracker.startListening(RuntimeEnvironment.getApplication());
        OrientationTracker.setHandler(counter, 0);
        OrientationEventListener listener = ReflectionHelpers.getStaticField(OrientationTracker.class, "listener");
        // Band edges on both sides: -1, the listener's unknown value, gives FaceUp; from 0 it is
        // Portrait, from 45 LandscapeReverse, from 135 PortraitReverse, from 225 Landscape, and
        // 314 is Portrait again.
        int[] degrees = {-1, 0, 44, 45, 134, 135, 224, 225, 313, 314};
        DeviceOrientation[] expected = {DeviceOrientation.FaceUp, DeviceOrientation.Portrait, DeviceOrientation.Portrait,
                DeviceOrientation.LandscapeReverse, DeviceOrientation.LandscapeReverse, DeviceOrientation.PortraitReverse,
                DeviceOrientation.PortraitReverse, DeviceOrientation.Landscape, DeviceOrientation.Landscape, DeviceOrientation.Portrait};
        for (int i = 0; i < degrees.length; i++) {
            listener.onOrientationChanged(degrees[i]);
            assertEquals("degrees " + degrees[i], expected[i], OrientationTracker.currentOrientation);
        }
        AppRun.idle();
        // Only readings that change the band send a message; a repeat of the same band, such as 0
        // and then 44, adds none.
        assertEquals(5, messages);
    }

    @Test
    public void trackerListensOnlyWhileAToolIsInFront() {
        ActivityController<Plumb> plumb = AppRun.tool(AppRun.PLUMB);
        OrientationEventListener listener = ReflectionHelpers.getStaticField(OrientationTracker.class, "listener");
        // Reaches the framework's private sensor listener inside OrientationEventListener to see
        // whether it is registered.
        SensorEventListener readings = ReflectionHelpers.getField(listener, "mSensorEventListener");
        assertTrue(shadowOf(AppRun.sensorManager()).hasListener(readings));
        plumb.pause();
        assertFalse(shadowOf(AppRun.sensorManager()).hasListener(readings));
        plumb.resume();
        assertTrue(shadowOf(AppRun.sensorManager()).hasListener(readings));
    }

    @Test
    public void sensorPostsOnlyAnOrientationThatHeldForHalfASecond() throws InterruptedException {
        OrientationSensor sensor = new OrientationSensor(RuntimeEnvironment.getApplication());
        sensor.setHandler(counter, 0);

        OrientationTracker.currentOrientation = DeviceOrientation.Landscape;
        // The settle handler is triggered directly instead of through sensor events; after a
        // one-second wall-clock wait, one message arrives carrying the tracked Landscape.
        sensor.settleHandler.sendEmptyMessage(0);
        AppRun.idle();
        Thread.sleep(1000);
        AppRun.idle();
        assertEquals(1, messages);
        assertEquals(DeviceOrientation.Landscape, sensor.getOrientation());

        OrientationTracker.currentOrientation = DeviceOrientation.Portrait;
        sensor.settleHandler.sendEmptyMessage(0);
        AppRun.idle();
        // Changing the tracked value before the wait ends must not post anything, so the count
        // stays at one.
        OrientationTracker.currentOrientation = DeviceOrientation.LandscapeReverse;
        Thread.sleep(1000);
        AppRun.idle();
        assertEquals(1, messages);
    }

    @Test
    public void loadBitmapCachesPerResourceAndAngleRotatesAndDownsamples() {
        Bitmap dial = BitmapCache.loadBitmap(0, R.drawable.protractor);
        // The same resource and angle give back the same instance.
        assertSame(dial, BitmapCache.loadBitmap(0, R.drawable.protractor));
        Bitmap turned = BitmapCache.loadBitmap(90, R.drawable.protractor);
        assertNotSame(dial, turned);
        // A 90-degree turn swaps width and height; the dial itself loads 300 pixels wide.
        assertEquals(dial.getWidth(), turned.getHeight());
        assertEquals(dial.getHeight(), turned.getWidth());
        assertEquals(300, dial.getWidth());

        // 720 x 1000 on a 320 x 470 screen: both sides are at least twice the screen's.
        Bitmap background = BitmapCache.loadBitmap(0, R.drawable.protractor_background);
        // Both sides are halved, to 360 by 500.
        assertEquals(360, background.getWidth());
        assertEquals(500, background.getHeight());
    }
}
