/*
 * Shows at most one alert per refresh(). It counts whole weeks since the app was first installed,
 * asks each AlertSource that ServiceLoader finds for its items for that count, and shows the first
 * item that is available and not yet shown. The install time is read through HSApplication's
 * stored context, so refresh() relies on that context having been set.
 */
package com.tormerio.app.alerts.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormerio.app.alerts.Alerts;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.Logger;

import java.util.ServiceLoader;

/**
 * Asks the alert sources that the app hands in through java.util.ServiceLoader for their items and
 * shows the first one that is available and not yet shown.
 */
public class AlertManager {
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static AlertManager instance;

    public static synchronized AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    public void refresh() {
        int weeks = weeksSinceFirstInstall();
        // Sources are asked in ServiceLoader order, and the early return on the first shown item
        // means later sources are never asked.
        for (Alerts.AlertSource source : ServiceLoader.load(Alerts.AlertSource.class, AlertManager.class.getClassLoader())) {
            for (Alerts.AlertItem item : source.getAlerts(weeks)) {
                if (item.isAvailable() && !item.isShown()) {
                    item.show();
                    return;
                }
            }
        }
    }

    private int weeksSinceFirstInstall() {
        Context context = HSApplication.getContext();
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Integer division floors the result: 6 days since install gives 0 weeks and 13 days
            // gives 1.
            return (int) ((System.currentTimeMillis() - installed) / WEEK_MILLIS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("alerts: package not found, " + e);
            // A missing package falls back to 0 weeks, the same count as a fresh install.
            return 0;
        }
    }
}
