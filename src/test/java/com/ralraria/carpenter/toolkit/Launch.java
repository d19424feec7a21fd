/*
 * A tool for looking at the app rather than an assertion test. start() resolves an intent's
 * activity and builds it with setup(). show() prints every visible, non-empty text in the view
 * tree, draws the window and any dialog the activity owns onto one bitmap, and saves it as a PNG
 * under target. If the tool property names no entry of Carpenter.toolIntents, it throws after the
 * launcher has already been printed and saved.
 */
package com.ralraria.carpenter.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part, under Robolectric: starts the manifest's MAIN/LAUNCHER activity as a launcher
 * does, prints what the screen shows and saves it as target/launcher.png. With -Dtool=NAME it then
 * starts that tool from Carpenter.toolIntents, as allow() would, and prints and saves it too.
 * Run: mvn -q test -Dtest=Launch [-Dtool=Plumb|Surface|Level|Ruler|Protractor]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = start(launch);
        show("launcher", launcher);

        String tool = System.getProperty("tool");
        if (tool == null || tool.isEmpty()) {
            return;
        }
        for (Intent intent : Carpenter.toolIntents) {
            // Matches the last part of the class name together with its dot, so "Level" matches
            // ".Level" but not a name ending in "XLevel".
            if (intent.getComponent().getShortClassName().endsWith("." + tool)) {
                show(tool, start(intent));
                return;
            }
        }
        throw new IllegalArgumentException("no tool " + tool);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap is sized from the decor view that setup() has laid out; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog owned by this activity is drawn, so a dialog left over from the
        // launcher does not end up on a tool's picture.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("-- dialog");
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Centres the dialog on the screen: a 320-pixel-wide screen with a 280-pixel-wide
            // dialog gives an x offset of 20.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The file name is the lower-cased label, so "Level" becomes target/level.png; the target
        // directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/" + name.toLowerCase() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
