/*
 * Application subclass that registers two observers with NotificationCenter when the process
 * starts and removes both in onTerminate. The session-start observer logs the event and refreshes
 * Alerts only on SDK 15 or lower. The config-changed observer has an empty body.
 */
package com.ralraria.carpenter.toolkit;

import android.os.Build;

import com.tormerio.app.alerts.Alerts;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.Logger;

public class CarpenterApplication extends HSApplication {
    private NotificationObserver sessionStartListener = new NotificationObserver() {
        @Override
        public void onReceive(String eventId, HSBundle info) {
            // The event id is still compared, so this observer only reacts to session start.
            if ("hs.app.session.SESSION_START".equals(eventId)) {
                Logger.debug("HS_SESSION_START");
                // API 15 and lower are the releases before Android 4.1, which is API 16.
                if (Build.VERSION.SDK_INT <= 15) {
                    Logger.debug("should delay rate alert for sdk version between 4.1");
                    Alerts.refresh();
                }
            }
        }
    };

    private NotificationObserver configChangedListener = new NotificationObserver() {
        @Override
        public void onReceive(String eventId, HSBundle info) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Each observer is registered for exactly one event id.
        NotificationCenter.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        NotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", configChangedListener);
    }

    @Override
    public void onTerminate() {
        // Both observers are removed before super.onTerminate, mirroring the order of registration
        // in onCreate.
        NotificationCenter.removeObserver(sessionStartListener);
        NotificationCenter.removeObserver(configChangedListener);

        super.onTerminate();
    }
}
