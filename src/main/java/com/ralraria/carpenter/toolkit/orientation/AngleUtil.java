/*
 * Turns raw tilt readings into angles in radians and clamps each result to a fixed range. The two
 * asin helpers clamp their input to ±max before dividing, so asin never gets a ratio above 1.
 * computeAngleForOrientation picks an atan2 formula by the given DeviceOrientation and rescales it
 * by the bias and the origin angle.
 */
package com.ralraria.carpenter.toolkit.orientation;

import com.ralraria.carpenter.toolkit.component.DeviceOrientation;

public class AngleUtil
{
    /**
     * The bias is subtracted before clamping, so the clamp applies to the corrected value.
     * Example: f 12, b 0 and max 9.81 clamp to 9.81, and asin then gives about PI/2.
     */
    public static float safeAsinWithBias(float f, float max, float b)
    {
        f -= b;
        if (Math.abs(f) < max)
            ;
        else if (f > 0.0f) {
            f = max;
        } else {
            f = -max;
        }

        f = (float)Math.asin(f / (float)(max + 1.0e-007));
        return f;
    }

    /**
     * Maps the tilt given by x and y to an angle for the given orientation,
     * clamped to [-PI/2, PI/2]. PortraitReverse and FaceUp yield 0.
     */
    public static float computeAngleForOrientation(float x, float y, float z, float b, float originAngle, DeviceOrientation orientation) {
        // x comes first, so x 0, y 1 gives 0 and x 1, y 0 gives PI/2.
        double atan2 = Math.atan2(x, y);
        float f;

        if (orientation == DeviceOrientation.Portrait) {
            // With b and originAngle both 0 the range is PI/2 and f equals atan2. A positive
            // originAngle shrinks the range and scales the angle up.
            float range = 1.5707964F - b - originAngle;
            if (Math.abs(atan2) <= Math.PI / 2) {
                f = ((float)atan2 - b) * 3.1415927F / 2.0F / range;
            } else {
                f = 0.0f;
            }
        } else {
            f = 0.0f;
        }

        if (orientation == DeviceOrientation.Landscape) {
            float range = 1.5707964F - b - originAngle;
            if (Math.abs(atan2) <= Math.PI / 2) {
                f = ((float)atan2 - b) * 3.1415927F / 2.0F / range;
            }

            // Angles past the upper quadrant are measured from the negative y axis instead. An
            // atan2 between -3PI/4 and -PI/2 matches none of the three branches and keeps the 0
            // set above.
            if ((atan2 <= Math.PI) && (atan2 > Math.PI / 2)) {
                f = ((float)Math.atan2(x, -y) - b) * 3.1415927F / 2.0F / range;
            }

            if ((atan2 < -0.75D * Math.PI) && (atan2 >= -Math.PI)) {
                f = -((float)Math.atan2(-x, -y) + b) * 3.1415927F / 2.0F / range;
            }
        }

        if (orientation == DeviceOrientation.LandscapeReverse) {
            float range = 1.5707964F + b - originAngle;
            if (Math.abs(atan2) <= Math.PI / 2) {
                f = ((float)atan2 - b) * 3.1415927F / 2.0F / range;
            }

            if ((atan2 >= -Math.PI) && (atan2 < -Math.PI / 2)) {
                f = ((float)Math.atan2(x, -y) - b) * 3.1415927F / 2.0F / range;
            }

            if ((atan2 > 0.75D * Math.PI) && (atan2 <= Math.PI)) {
                f = -((float)Math.atan2(-x, -y) + b) * 3.1415927F / 2.0F / range;
            }
        }

        if (Math.abs(f) < 1.5707964F)
            ;
        else if (f > 0.0f) {
            f = 1.5707964F;
        } else {
            f = -1.5707964F;
        }

        return f;
    }

    public static float safeAsin(float f, float max, float b) {
        if (Math.abs(f) < max)
            ;
        else if (f > 0.0f)
            f = max;
        else {
            f = -max;
        }

        // Here the bias is subtracted after asin rather than before. Example: f 4.905, max 9.81
        // and b 0 give asin(0.5), about 0.524.
        f = (float)Math.asin(f / max) - b;
        if (Math.abs(f) < 1.5707964F)
            ;
        else if (f > 0.0f)
            f = 1.5707964F;
        else {
            f = -1.5707964F;
        }

        return f;
    }
}
