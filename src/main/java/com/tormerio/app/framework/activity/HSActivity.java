/*
 * Counts started activities in one static field shared by every subclass. onStart sends
 * SESSION_START through NotificationCenter only when the count goes from 0 to 1, and onStop lowers
 * it. Moving from one activity to the next therefore sends nothing, since the next one starts
 * before the previous one stops.
 */
package com.tormerio.app.framework.activity;

import android.app.Activity;

import com.tormerio.commons.notification.NotificationCenter;

/**
 * Activity base that tracks the app's session: the session starts when the first activity starts,
 * and ends once all of them have stopped.
 */
public class HSActivity extends Activity {
    public static final String SESSION_START = "hs.app.session.SESSION_START";
    private static int startedActivities = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // The post-increment compares the old value, so only the first start of a session sends
        // the notification.
        if (startedActivities++ == 0) {
            NotificationCenter.sendNotification(SESSION_START);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivities--;
    }
}
