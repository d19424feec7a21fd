/*
 * Holds eight shared Animation objects loaded from the app's anim resources. MenuBar touch
 * handlers start the fade-in and fade-out ones on their shadow views. loadAnimations must run
 * before those handlers fire, since every field is null until then, and each call replaces all
 * eight with new instances.
 */
package com.ralraria.carpenter.toolkit.orientation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralraria.carpenter.toolkit.R;

public class RotateAnimations
{
    public static Animation visibleToInvisible;
    public static Animation invisibleToVisible;
    public static Animation rotateLeftInvisible;
    public static Animation rotateLeftVisible;
    public static Animation rotateRightInvisible;
    public static Animation rotateRightVisible;
    public static Animation rotateLandscape;
    public static Animation rotateLandscapeReverse;

    /**
     * Being static, the loaded animations are shared by every view that starts them, not tied to
     * one screen.
     */
    public static void loadAnimations(Context context) {
        invisibleToVisible = AnimationUtils.loadAnimation(context, R.anim.invisible_to_visible);
        visibleToInvisible = AnimationUtils.loadAnimation(context, R.anim.visible_to_invisible);
        rotateLandscape = AnimationUtils.loadAnimation(context, R.anim.rotate_landscape);
        rotateLandscapeReverse = AnimationUtils.loadAnimation(context, R.anim.rotate_landscapereverse);
        rotateLeftInvisible = AnimationUtils.loadAnimation(context, R.anim.rotate_left_invisible);
        rotateLeftVisible = AnimationUtils.loadAnimation(context, R.anim.rotate_left_visible);
        rotateRightInvisible = AnimationUtils.loadAnimation(context, R.anim.rotate_right_invisible);
        rotateRightVisible = AnimationUtils.loadAnimation(context, R.anim.rotate_right_visible);
    }
}
