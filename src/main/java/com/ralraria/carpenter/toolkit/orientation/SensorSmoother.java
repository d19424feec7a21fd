/*
 * Derives a low-pass filter factor from how far a new sensor reading lies from the stored gravity
 * vector. The static motionThreshold carries state between calls. The result therefore depends on
 * earlier calls as well as on the restCount that the caller passes back in.
 */
package com.ralraria.carpenter.toolkit.orientation;

import android.hardware.SensorEvent;
import android.os.Build;

public class SensorSmoother
{
    private static float motionThreshold;

    static {
        motionThreshold = 0.5F;
    }

    private static double vectorLength(double x, double y, double z)
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    private static double clamp(double absDiff, final double min, final double max)
    {
        if (absDiff > max) {
            absDiff = max;
        } else if (absDiff < min) {
            absDiff = min;
        }
        return absDiff;
    }

    /**
     * @return the filter factor at [0] and the updated rest-state count at [1]
     */
    public static double[] computeSmoothing(float[] gravityVector, SensorEvent event, int restCount) {
        double motion = vectorLength(gravityVector[0] - event.values[0], gravityVector[1] - event.values[1], gravityVector[2] - event.values[2]);
        // Motion below the threshold maps to 0, and twice the threshold or more maps to 1.
        // Example: threshold 0.5 and distance 0.75 give 0.5.
        motion = clamp((motion / motionThreshold - 1.0D), 0.0D, 1.0D);
        int newRestCount;
        if (motion < 0.01D) {
            newRestCount = restCount + 1;
            // The factor drops to the slow end only after more than 50 still readings in a row;
            // before that the fast factor is kept.
            if (newRestCount > 50) {
                motionThreshold = 0.2F;
                motion = 0.0D;
            } else {
                motionThreshold = 0.5F;
                motion = 1.0D;
            }
        } else {
            motionThreshold = 0.2F;
            newRestCount = 0;
        }
        // Motion 1 gives about 0.052, and motion 0 gives a thousandth of that.
        double factor = (1.0D - motion) * 0.052000001072883606D / 1000.0D + motion * 0.052000001072883606D;
        return (new double[]{factor, newRestCount});
    }

    /**
     * A SecurityException is reported as true, the same as finding the field.
     */
    public static boolean hasSdkIntField() {
        try {
            Build.VERSION.class.getDeclaredField("SDK_INT");
            return true;
        } catch (SecurityException e) {
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
