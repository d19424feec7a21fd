/*
 * Callback that NotificationCenter calls with the notification's name and its bundle.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

public interface NotificationObserver {
    void onReceive(String eventId, HSBundle info);
}
