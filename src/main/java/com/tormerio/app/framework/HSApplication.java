/*
 * Keeps the application context in a static field that onCreate sets, for callers without a
 * Context of their own such as AlertManager; before onCreate, getContext() returns null.
 */
package com.tormerio.app.framework;

import android.app.Application;
import android.content.Context;

/** Application base that keeps the application context for code without one of its own. */
public class HSApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
