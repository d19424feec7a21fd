/*
 * Base activity for the tool screens. onCreate stores the display size in static fields and builds
 * a background touch listener that treats a tap as the Menu key. The Menu key toggles a menu bar
 * whose content comes from createMenuView, with fade animations and a delayed auto-hide posted on
 * handler. OrientationTracker listens only between onResume and onPause. Subclasses set a layout
 * with background and menubar_box views, call attachTouchListener after onCreate, and override the
 * empty hooks. MenuHandler messages reach refresh().
 */
package com.ralraria.carpenter.toolkit;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.widget.RotateableTextView;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.utils.Logger;

public class CarpenterTools extends HSActivity {
    public DeviceOrientation orientation;
    private View.OnTouchListener touchListener;
    public OrientationSensor toolComponent;
    /**
     * Static, so the most recently created tool overwrites both values; pixels of the default
     * display.
     */
    public static int screenHeight;
    public static int screenWidth;
    public double filterWeight = 0.052;
    /**
     * Counts move events since the last up; decides whether a touch was a tap.
     */
    private int touchCount = 0;

    public MenuHandler messageHandler;
    public SensorEventListener sensorListener;

    public LinearLayout menuBar;

    public RotateableTextView rotatingText;

    public Handler handler = new Handler();
    /**
     * Gate for showMenuRunnable; when false that runnable does nothing.
     */
    public static boolean menuShowRequested;
    public SensorManager sensorManager;

    /**
     * Subclasses read refresh() as the target of each message sent to this handler.
     */
    public class MenuHandler extends Handler {
        public void handleMessage(Message msg) {
            // A tool that was left stays the orientation handlers' target until the next tool
            // sets its own, so only a screen still in use acts on the message.
            if (isFinishing())
                return;
            CarpenterTools.this.refresh();
        }
    }

    /**
     * VISIBLE maps to the fade-in animation, INVISIBLE to fade-out, and GONE or any other value to
     * null.
     */
    public Animation createBarAnimation(int visibility) {
        switch (visibility) {
        case View.VISIBLE:
            return AnimationUtils.loadAnimation(CarpenterTools.this, R.anim.invisible_to_visible);
        case View.INVISIBLE:
            return AnimationUtils.loadAnimation(CarpenterTools.this, R.anim.visible_to_invisible);
        case View.GONE: // Do nothing
            return null;
        }

        return null;
    }

    /**
     * Same mapping and same resources as createBarAnimation.
     */
    public Animation createMenuAnimation(int visibility) {
        switch (visibility) {
        case View.VISIBLE:
            return AnimationUtils.loadAnimation(CarpenterTools.this, R.anim.invisible_to_visible);
        case View.INVISIBLE:
            return AnimationUtils.loadAnimation(CarpenterTools.this, R.anim.visible_to_invisible);
        case View.GONE: // Do nothing
            return null;
        }

        return null;
    }

    /**
     * Empty hooks in this class; each tool overrides the ones it needs. refresh is what
     * MenuHandler calls.
     */
    public void refresh() {
    }

    public void onOrientationChange() {
    }

    public void onLayoutReady() {
    }

    // create menu layout
    public View createMenuView() {
        // Both menu-showing paths add the returned view to the bar, so a tool that lets the menu
        // open returns a real view here.
        return null;
    }

    public void attachTouchListener() {
        // touchListener is built in onCreate, so this must run after super.onCreate and after a
        // layout holding the background view is set.
        findViewById(R.id.background).setOnTouchListener(touchListener);
    }

    public Runnable showMenuRunnable = new Runnable() {
        public void run() {
            // Rebuilds the bar from createMenuView each time, so the menu reflects the tool's
            // current state.
            if (menuShowRequested) {
                menuBar = (LinearLayout) findViewById(R.id.menubar_box);
                menuBar.removeAllViews();

                View view = createMenuView();
                menuBar.addView(view);
                menuBar.setVisibility(View.VISIBLE);
                menuBar.startAnimation(createBarAnimation(View.VISIBLE));

                // Removing first keeps a single pending hide, so the bar stays for 6 seconds from
                // the latest show.
                handler.removeCallbacks(hideMenuRunnable);
                handler.postDelayed(hideMenuRunnable, 6000);
            }
        }
    };

    public Runnable hideMenuRunnable = new Runnable() {
        public void run() {
            // Uses the menuBar field, which the show paths assign before posting this. isShown is
            // false if the bar or a parent is already hidden, and then nothing runs.
            if (menuBar.isShown()) {
                menuBar.startAnimation(createMenuAnimation(View.INVISIBLE));
                menuBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Logger.debug("CarpenterLandscapeOrientation" + CarpenterSettings.landscapeOrientation);

        // The dpi, density and scaled density values are read only for logging.
        float ydpi = metrics.ydpi;
        float xdpi = metrics.xdpi;
        Log.d("", ydpi + "");
        Log.d("", xdpi + "");

        float density = metrics.density;
        float scaledDensity = metrics.scaledDensity;

        Logger.debug("Ydpi Xdpi density DPI scaleDPI Ydpi=" + ydpi + "" + xdpi + " " + "density=" + density + " DPI=" + "+ DPI  scaleDPI="
                + scaledDensity + "");

        // a tap (few move events) toggles the menu bar
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {

                switch (motionevent.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Fewer than 8 moves counts as a tap: 3 moves then up toggles the menu, 8 or
                    // more is a drag and is ignored. Passing null is acceptable because the menu
                    // branch never reads the event.
                    if (touchCount < 8) {
                        onKeyDown(KeyEvent.KEYCODE_MENU, null);
                    }
                    Log.d("touchtimes" + " up", touchCount + "");
                    touchCount = 0;
                    break;
                case MotionEvent.ACTION_DOWN: {
                    Log.d("touchtimes" + " down", touchCount + "");
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchCount++;
                    Log.d("touchtimes" + " move", touchCount + "");
                    break;
                }
                default:
                    // Any other action, such as a cancel, discards the gesture.
                    touchCount = 0;
                    break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the move and up events of
                // the gesture coming to this listener.
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuBar = (LinearLayout) findViewById(R.id.menubar_box);

            // A visible bar is hidden, an invisible one is rebuilt and shown, and a GONE bar is
            // left alone.
            switch (menuBar.getVisibility()) {
            case View.VISIBLE:
                menuBar.startAnimation(createMenuAnimation(View.INVISIBLE));
                menuBar.setVisibility(View.INVISIBLE);
                break;
            case View.INVISIBLE:
                menuBar.removeAllViews();

                View view = createMenuView();
                menuBar.addView(view);
                menuBar.startAnimation(createMenuAnimation(View.VISIBLE));
                menuBar.setVisibility(View.VISIBLE);
                // Cancels any earlier hide so the 10-second countdown starts from this press.
                handler.removeCallbacks(hideMenuRunnable);
                handler.postDelayed(hideMenuRunnable, 10000);

                break;
            case View.GONE:
                break;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The explicit onPause call stops OrientationTracker before the screen closes; false
            // reports the key as not handled.
            Carpenter.exitRequested = true;
            onPause();
            super.onBackPressed();
            finish();
            return false;
        } else {
            // Other keys, such as volume, keep their usual action.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startListening in onResume, so orientation updates reach only the tool in
        // the foreground.
        OrientationTracker.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing this makes the resumed tool the tracker's current target.
        OrientationTracker.startListening(this);
    }

    @Override
    protected void onStop() {
        // Only calls super; OrientationTracker has already been stopped in onPause.
        super.onStop();
    }
}
