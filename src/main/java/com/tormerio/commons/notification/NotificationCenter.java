/*
 * Keeps observers in a map from name to list, guarded by the class lock. addObserver creates a
 * name's list on first use, removeObserver takes an observer out of every list, and
 * sendNotification calls each observer for that name with a new, empty HSBundle.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Delivers named notifications to the observers added under that name, on the caller's thread. */
public class NotificationCenter {
    private static final Map<String, List<NotificationObserver>> observers = new HashMap<String, List<NotificationObserver>>();

    public static synchronized void addObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<NotificationObserver>();
            observers.put(name, list);
        }
        // contains() uses equals, so adding the same observer twice under one name still delivers
        // to it once.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every name it was added under. */
    public static synchronized void removeObserver(NotificationObserver observer) {
        for (List<NotificationObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void sendNotification(String name) {
        List<NotificationObserver> targets;
        synchronized (NotificationCenter.class) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null) {
                return;
            }
            // The copy is taken under the lock and walked outside it, so observers can add or
            // remove observers inside onReceive without a ConcurrentModificationException, and the
            // lock is not held while they run.
            targets = new ArrayList<NotificationObserver>(list);
        }
        HSBundle info = new HSBundle();
        for (NotificationObserver observer : targets) {
            observer.onReceive(name, info);
        }
    }
}
