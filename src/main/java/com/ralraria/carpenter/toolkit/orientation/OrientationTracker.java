/*
 * Keeps one process-wide OrientationEventListener that turns degree readings into a
 * DeviceOrientation held in currentOrientation. Whenever that value changes, it posts an empty
 * message with what 0 to the Handler given through setHandler. All state is static, so every
 * caller shares the same listener, orientation and handler. startListening and stopListening
 * toggle delivery, and setHandler may be called before or after them.
 */
package com.ralraria.carpenter.toolkit.orientation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;

import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.tormerio.commons.utils.Logger;

import java.util.HashMap;

public class OrientationTracker
{
    public static HashMap<Handler, Integer> handlers;
    public static DeviceOrientation currentOrientation;
    private static OrientationEventListener listener;
    private static Handler handler;

    static {
        handlers = new HashMap<Handler, Integer>();
    }
    public static void notifyHandler() {
        // This is a no-op until setHandler has supplied a handler.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Creates the listener only on the first call, on the application context. Later calls reuse
     * it and only re-enable it.
     */
    public static void startListening(Context context) {
        if (listener == null) {
            // It starts at FaceUp, so the first reading of any other orientation counts as a
            // change and notifies.
            currentOrientation = DeviceOrientation.FaceUp;
            listener = new OrientationEventListener(context.getApplicationContext()) {
                public void onOrientationChanged(int degrees) {
                    DeviceOrientation lastOrientation = currentOrientation;
                    // -1 is the listener's value for an unknown orientation, as when the device
                    // lies flat. The Portrait test runs first and takes 314 and up, so Landscape
                    // in effect covers 225 to 313.
                    if (degrees == -1)
                        currentOrientation = DeviceOrientation.FaceUp;
                    else if (((degrees >= 0) && (degrees < 45)) || (degrees >= 314))
                        currentOrientation = DeviceOrientation.Portrait;
                    else if ((degrees >= 45) && (degrees < 135))
                        currentOrientation = DeviceOrientation.LandscapeReverse;
                    else if ((degrees >= 225) && (degrees < 315))
                        currentOrientation = DeviceOrientation.Landscape;
                    else if ((degrees >= 135) && (degrees < 225)) {
                        currentOrientation = DeviceOrientation.PortraitReverse;
                    }

                    if (lastOrientation != currentOrientation) {
                        OrientationTracker.notifyHandler();
                        Logger.log("NotifyOrientationChangeEvent", "lastOrientation=" + lastOrientation + ";  mCurrentDeviceOrientation=" + currentOrientation);
                        Log.d("orientation", "orientation=" + degrees);
                    }
                }
            };
        }
        listener.enable();
    }

    /**
     * Disables the listener while no tool is in front; startListening enables it again.
     */
    public static void stopListening() {
        if (listener != null) {
            listener.disable();
        }
    }

    public static void setHandler(Handler newHandler, int nSize) {
        handler = newHandler;
    }

}
