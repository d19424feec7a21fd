/*
 * Debounces orientation changes: a message to settleHandler snapshots
 * OrientationTracker.currentOrientation and schedules a check 500 ms later on a Timer thread. If
 * the tracker still reports that orientation, postUpdate sends empty message 0 to the handler
 * given to setHandler, which must be set before any check fires.
 */
package com.ralraria.carpenter.toolkit.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;

import java.util.Timer;
import java.util.TimerTask;

public class OrientationSensor {

    private DeviceOrientation orientation;

    private class SettleTask extends TimerTask {

        @Override
        public void run() {
            // A change within the 500 ms window cancels this update; the newer snapshot schedules
            // its own check.
            if (orientation == OrientationTracker.currentOrientation) {
                postUpdate();
            }
        }
    }

    public class SettleHandler extends Handler {
        private SettleHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            orientation = OrientationTracker.currentOrientation;
            timer.schedule(new SettleTask(), 500);
        }
    }

    private Timer timer = new Timer();

    /**
     * Static, so the last setHandler call from any instance receives every instance's updates.
     */
    private static Handler updateHandler;

    public SettleHandler settleHandler;

    public OrientationSensor(Context context) {
        settleHandler = new SettleHandler();
    }

    public void postUpdate() {
        updateHandler.sendEmptyMessage(0);
    }

    public void setHandler(Handler handler, int interval) {
        updateHandler = handler;
    }

    public DeviceOrientation getOrientation() {
        return orientation;
    }
}
