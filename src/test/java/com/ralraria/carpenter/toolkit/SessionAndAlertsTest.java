/*
 * Two separate checks. The first counts session-start notifications as activities start and stop,
 * through an observer on the static NotificationCenter. The second runs Alerts.refresh against a
 * Source that hands out the static items list and records the weeks it was asked for. The items
 * and weeksAsked statics are the only link between the test and Source, so a test sets them before
 * it calls refresh.
 */
package com.ralraria.carpenter.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tormerio.app.alerts.Alerts;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionAndAlertsTest {
    /**
     * Event ids in order of arrival.
     */
    private final List<String> received = new ArrayList<String>();
    private final NotificationObserver observer = new NotificationObserver() {
        public void onReceive(String eventId, HSBundle info) {
            received.add(eventId);
        }
    };

    @Before
    public void setUp() {
        AppRun.freshProcess();
        // NotificationCenter is static, so the observer is removed in tearDown to keep
        // registrations from outliving the test.
        NotificationCenter.addObserver("hs.app.session.SESSION_START", observer);
    }

    @After
    public void tearDown() {
        NotificationCenter.removeObserver(observer);
    }

    @Test
    public void sessionStartsOnceUntilAllActivitiesHaveStopped() {
        ActivityController<Carpenter> launcher = AppRun.launcher();
        // Starting the launcher gives exactly one session start.
        assertEquals(Arrays.asList("hs.app.session.SESSION_START"), received);

        ActivityController<?> plumb = AppRun.start(Carpenter.toolIntents[AppRun.PLUMB]);
        // A second activity started while the first is running gives no new event.
        assertEquals(1, received.size());

        launcher.pause().stop();
        plumb.pause().stop();
        AppRun.start(Carpenter.toolIntents[AppRun.LEVEL]);
        // Once both activities have stopped, the next start counts as a new session.
        assertEquals(2, received.size());
    }

    /** An alert that the test hands in; records whether it was shown. */
    static class Item implements Alerts.AlertItem {
        /**
         * Fixed at construction, and shown only becomes true through show.
         */
        final boolean available, alreadyShown;
        boolean shown;

        Item(boolean available, boolean alreadyShown) {
            this.available = available;
            this.alreadyShown = alreadyShown;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isShown() {
            return alreadyShown;
        }

        public void show() {
            shown = true;
        }
    }

    static List<Item> items = new ArrayList<Item>();
    /**
     * Stays at -1 until getAlerts is called.
     */
    static int weeksAsked = -1;

    public static class Source implements Alerts.AlertSource {
        public List<Alerts.AlertItem> getAlerts(int weeksToExpire) {
            weeksAsked = weeksToExpire;
            // A copy, so whoever gets the list never touches items, which may be a fixed-size
            // Arrays.asList.
            return new ArrayList<Alerts.AlertItem>(items);
        }
    }

    @Test
    public void refreshShowsOnlyTheFirstAvailableUnshownAlert() {
        Item unavailable = new Item(false, false), alreadyShown = new Item(true, true);
        Item first = new Item(true, false), second = new Item(true, false);
        items = Arrays.asList(unavailable, alreadyShown, first, second);
        Context app = RuntimeEnvironment.getApplication();
        // First install 3 weeks and 2 days ago, that is 23 days in milliseconds, which the assert
        // below expects to be reported as 3 weeks.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (3 * 7 + 2) * 24 * 3600 * 1000L;

        Alerts.refresh();

        assertEquals(3, weeksAsked);
        assertTrue(first.shown);
        // The unavailable item and the already shown one are skipped, and after the first shown
        // alert the second is not shown.
        assertEquals(Arrays.asList(false, false, true, false),
                Arrays.asList(unavailable.shown, alreadyShown.shown, first.shown, second.shown));
    }
}
