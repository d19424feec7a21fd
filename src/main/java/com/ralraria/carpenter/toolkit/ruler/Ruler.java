/*
 * Shows a paged, scrolling ruler in a landscape or reverse landscape layout while the activity
 * itself is asked to stay in portrait. onCreate restores the saved page index, status and scroll
 * offset, picks the layout from the tracked device orientation and fills a ScrollLinearLayout with
 * three RulerView pages, each one display height tall; onPause writes the same values back. Drags
 * go from onTouchEvent through the GestureDetector to onScroll, which swaps pages at either end so
 * only three exist at a time. The switch buttons and refresh rebuild the pages whenever status or
 * side changes, mirroring the scroll offset when the page order flips.
 */
package com.ralraria.carpenter.toolkit.ruler;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralraria.carpenter.toolkit.Carpenter;
import com.ralraria.carpenter.toolkit.CarpenterTools;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.orientation.OrientationTracker;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.component.DeviceOrientation;
import com.ralraria.carpenter.toolkit.component.OrientationSensor;
import com.ralraria.carpenter.toolkit.view2.LandscapeMenuBar;
import com.ralraria.carpenter.toolkit.view2.LandscapeReverseMenuBar;
import com.ralraria.carpenter.toolkit.view.ScrollLinearLayout;
import com.ralraria.carpenter.toolkit.widget.RulerView;
import com.tormerio.commons.utils.Logger;

/**
 * Registered as its own gesture listener: onCreate builds the GestureDetector with this activity,
 * and onTouchEvent forwards every touch to it.
 */
public class Ruler extends CarpenterTools implements
        GestureDetector.OnGestureListener {
    /**
     * These are filled in onCreate from the display metrics. displayHeight serves as one page
     * height in the scroll math.
     */
    public static float displayWidth;
    public static float displayHeight;
    /**
     * Like the display size, these are static and rewritten by each onCreate, so every instance
     * and any other class reading them sees the latest values.
     */
    public static float xDpi;
    public static float yDpi;
    /**
     * Shared by every page added to scrollLayout: full width and exactly displayHeight tall, which
     * is what lets the scroll math treat one page as displayHeight pixels.
     */
    private LinearLayout.LayoutParams childLayoutParams;
    /**
     * Holds three RulerView pages after every rebuild or page swap; it is looked up again after
     * each setContentView because the old instance leaves the view tree.
     */
    private ScrollLinearLayout scrollLayout;

    /**
     * Counts ACTION_MOVE events in the current touch; it is only logged on ACTION_UP and reset to
     * zero after that.
     */
    private int moveCount = 0;
    boolean touchHandled = false;

    /**
     * Number of the last of the three loaded pages; the pages hold rulerIndex - 2, rulerIndex - 1
     * and rulerIndex. Backward paging only lowers it while it is above 3, and the cancel button
     * sets it to 3. Being static it is shared across instances, though onCreate overwrites it from
     * the saved settings.
     */
    private static int rulerIndex = 1;
    /**
     * 1 for the landscape layout, 2 for the reverse landscape layout; together with status it
     * decides the page order and which switch box container is used.
     */
    private int side;
    private int status;  // 1-4: ruler layout state, toggled by the switch buttons
    /**
     * Scroll position to restore after the pages are rebuilt, in pixels within the 0 to 2 *
     * displayHeight range spanned by three pages.
     */
    private int scrollOffset;
    GestureDetector gestureDetector;

    /**
     * The two containers come from the current layout and are fetched again after each
     * setContentView; the switch box views below are inflated once and moved between them.
     */
    private LinearLayout bottomSwitchBox;
    private LinearLayout topSwitchBox;
    private View landscapeSwitchBox;
    private View reverseSwitchBox;
    /**
     * Menu bars are created lazily, one per layout, and reused by createMenuView.
     */
    private View landscapeView;
    private View reverseView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved ruler state is loaded before the side, pages and scroll below are read from it.
        CarpenterSettings.loadRulerState(this);

        // Width and height in pixels plus the physical dots per inch on each axis are copied into
        // the static fields below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("test_lee", "display width metrics is " + dm.widthPixels + ", height metrics is " + dm.heightPixels);
        Log.d("test_lee", "display xdpi is " + dm.xdpi + ", y dpi is " + dm.ydpi);
        Log.d("test_lee", "display density is " + dm.density + ", densitydpi is " + dm.densityDpi);
        Log.d("test_lee", "display scaledensity is " + dm.scaledDensity);

        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        xDpi = dm.xdpi;
        yDpi = dm.ydpi;

        Logger.debug("widthPixels:" + displayWidth + ",heightPixels:" + displayHeight + ",xdpi:" + xDpi + ",ydpi:" + yDpi);
        // Default before the branch below; each branch assigns it again.
        orientation = DeviceOrientation.Landscape;
        childLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) displayHeight);
        // The layout follows the tracked device orientation; landscapeOrientation records 2 or 3
        // so a later start in another orientation can reuse the last landscape layout.
        if (OrientationTracker.currentOrientation == DeviceOrientation.Landscape) {
            CarpenterSettings.landscapeOrientation = 2;
            setContentView(R.layout.ruler_landscape);
            orientation = DeviceOrientation.Landscape;
            side = 1;
        } else if (OrientationTracker.currentOrientation == DeviceOrientation.LandscapeReverse) {
            setContentView(R.layout.ruler_landscape_reverse);
            orientation = DeviceOrientation.LandscapeReverse;
            CarpenterSettings.landscapeOrientation = 3;
            side = 2;
        } else {
            // In any other orientation the layout falls back to the last landscape choice:
            // landscapeOrientation 2 picks the landscape layout, any other value the reverse one.
            CarpenterSettings.portraitOrientation = 0;
            orientation = CarpenterSettings.landscapeOrientation == 2 ?
                    DeviceOrientation.Landscape :
                    DeviceOrientation.LandscapeReverse;
            if (orientation == DeviceOrientation.Landscape) {
                setContentView(R.layout.ruler_landscape);
                side = 1;
            } else {
                setContentView(R.layout.ruler_landscape_reverse);
                side = 2;
            }
        }

        gestureDetector = new GestureDetector(this);
        // If the ruler was saved on the same side, the saved offset is reused; otherwise the page
        // order is flipped, so the offset is mirrored within the 2 * displayHeight range. Example:
        // displayHeight 1000 and 400 saved on the other side give 2000 - 400 = 1600. The cast
        // applies to displayHeight before doubling.
        scrollOffset = side == CarpenterSettings.rulerOldOrientation ? (int) CarpenterSettings.rulerScrollY : (int) displayHeight * 2 - (int) CarpenterSettings.rulerScrollY;
        rulerIndex = CarpenterSettings.rulerIndex;
        status = CarpenterSettings.rulerState;
        bindScrollLayout();
        // Appending in order puts the lowest page on top (rulerIndex - 2, rulerIndex - 1,
        // rulerIndex); inserting each at index 0, as in the other branches, reverses it so the
        // highest page is on top. The side and status pair decides which order is used, and the
        // switch buttons, refresh and onScroll keep the same pairing.
        if (side == 1) {
            if (status == 1 || status == 3) {
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 2), childLayoutParams);
                scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                scrollLayout.scrollTo(0, scrollOffset);
                Log.d("ScrollYOld RulerIndex", "" + scrollOffset + " " + rulerIndex);
            } else {
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 2), 0, childLayoutParams);
                scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                scrollLayout.scrollTo(0, scrollOffset);
                Log.d("ScrollYOld RulerIndex", "" + scrollOffset + " " + rulerIndex);
            }
        } else if (side == 2) {
            if (status == 1 || status == 3) {
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 2), 0, childLayoutParams);
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 1), 0, childLayoutParams);
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex), 0, childLayoutParams);
            } else {
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 2), childLayoutParams);
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex - 1), childLayoutParams);
                scrollLayout.addView(new RulerView(this, side, status, rulerIndex), childLayoutParams);
            }
            scrollLayout.scrollTo(0, scrollOffset);
        }

        // The switch boxes must be inflated and their containers found before refreshSwitchBoxes
        // places one, and the buttons can only be found by bindSwitchButtons once a box is
        // attached.
        initSwitchBoxes();
        refreshSwitchBoxes();
        bindSwitchButtons();

        // Orientation listening is started before the early return below, so it runs even when the
        // menu is not shown.
        onLayoutReady();
        // When an exit was requested or tools are off, the flag is cleared and the menu bar is
        // left as the layout defines it.
        if (Carpenter.exitRequested || !Carpenter.toolsEnabled) {
            Carpenter.exitRequested = false;
            return;
        }
        menuBar = (LinearLayout) findViewById(R.id.menubar_box);
        menuBar.removeAllViews();
        menuBar.addView(this.createMenuView());
        menuBar.setVisibility(View.VISIBLE);
        // Any pending hide is cancelled first so the menu stays visible for a full 10 seconds from
        // now.
        handler.removeCallbacks(this.hideMenuRunnable);
        handler.postDelayed(this.hideMenuRunnable, 10 * 1000);
    }

    private void bindScrollLayout() {
        // R.id.LinearLayout in the current layout has to be a ScrollLinearLayout for this cast to
        // succeed.
        scrollLayout = (ScrollLinearLayout) findViewById(R.id.LinearLayout);
    }

    private ImageView upDownSwitch;
    private ImageView leftRightSwitch;
    private ImageView cancelSwitch;

    /**
     * Called after every rebuild, because findViewById only finds buttons inside whichever switch
     * box is attached to the view tree at that moment, and that box changes with side and status.
     */
    private void bindSwitchButtons() {
        upDownSwitch = (ImageView) findViewById(R.id.ruler_switch_up_down);
        leftRightSwitch = (ImageView) findViewById(R.id.ruler_switch_left_right);
        cancelSwitch = (ImageView) findViewById(R.id.ruler_cancel);
        upDownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up-down toggling swaps 1 with 3 and 2 with 4, so status stays in the same pair;
                // the page order and scroll position do not change, and the pages are rebuilt only
                // so each RulerView gets the new status.
                if (status == 1)
                    status = 3;
                else if (status == 3)
                    status = 1;
                else if (status == 2)
                    status = 4;
                else if (status == 4)
                    status = 2;

                Log.d("mOrientation", "" + side);
                Log.d("mStatus", "" + status);
                Logger.debug("change status at RulerIndex:" + rulerIndex);
                if (side == 1) {
                    if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                    } else if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);

                    }
                } else if (side == 2) {
                    if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                    } else if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                    }
                }
                // The box is placed first, then the buttons are looked up again inside it and
                // their listeners set.
                refreshSwitchBoxes();
                bindSwitchButtons();
            }
        });

        leftRightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left-right toggling swaps 1 with 2 and 3 with 4, which moves status to the other
                // pair and flips the page order, so the scroll offset is mirrored below.
                if (status == 1)
                    status = 2;
                else if (status == 2)
                    status = 1;
                else if (status == 3)
                    status = 4;
                else if (status == 4)
                    status = 3;
                Log.d("mOrientation", "" + side);
                Log.d("mStatus", "" + status);
                Logger.log("change status at RulerIndex:", "" + rulerIndex);
                if (side == 1) {
                    if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        // Mirrors the position within the 0 to 2 * displayHeight range to match
                        // the reversed page order. Example: displayHeight 1000 and scrollY 300
                        // give 2000 - 300 = 1700.
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollLayout.getScrollY()));
                    } else if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollLayout.getScrollY()));
                    }
                } else if (side == 2) {
                    if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollLayout.getScrollY()));
                    } else if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollLayout.getScrollY()));
                    }
                }
                refreshSwitchBoxes();
                bindSwitchButtons();
            }
        });

        cancelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to pages 1, 2 and 3 and scrolls to the end of the stack where page 1
                // sits: offset 0 when it is on top, 2 * displayHeight when the order puts it at
                // the bottom.
                rulerIndex = 3;
                if (side == 1) {
                    if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        scrollLayout.scrollTo(0, (int) displayHeight * 2);
                    } else if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.scrollTo(0, 0);
                    }
                } else if (side == 2) {
                    if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.scrollTo(0, 0);
                    } else if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        scrollLayout.scrollTo(0, (int) displayHeight * 2);
                    }
                }
                refreshSwitchBoxes();
                bindSwitchButtons();
            }
        });
    }

    /**
     * Both containers are emptied first because the cached box may still sit in either one, and a
     * view that has a parent cannot be added to another. Side 1 puts the landscape box at the
     * bottom for status 1 or 3 and at the top for 2 or 4; side 2 does the opposite with the
     * reverse box.
     */
    private void refreshSwitchBoxes() {
        topSwitchBox.removeAllViews();
        bottomSwitchBox.removeAllViews();

        if (side == 1) {
            if (status == 1 || status == 3)
                bottomSwitchBox.addView(landscapeSwitchBox);
            else if (status == 2 || status == 4)
                topSwitchBox.addView(landscapeSwitchBox);
        } else if (side == 2) {
            if (status == 1 || status == 3)
                topSwitchBox.addView(reverseSwitchBox);
            else if (status == 2 || status == 4)
                bottomSwitchBox.addView(reverseSwitchBox);
        }
    }

    private void initSwitchBoxes() {
        // Inflated without a parent and kept, so repeated calls reuse the same views instead of
        // inflating new ones.
        if (landscapeSwitchBox == null) {
            landscapeSwitchBox = LinearLayout.inflate(this, R.layout.ruler_switchbutton_box_landscape, null);
        }

        if (reverseSwitchBox == null) {
            reverseSwitchBox = LinearLayout.inflate(this, R.layout.ruler_switchbutton_box_landscape_reverse, null);
        }

        // Looked up on each call since setContentView replaces these containers.
        bottomSwitchBox = (LinearLayout) findViewById(R.id.ruler_switchbutton_box_bottom);
        topSwitchBox = (LinearLayout) findViewById(R.id.ruler_switchbutton_box_top);
    }

    @Override
    public void refresh() {
        // Acts only on a change to landscape or reverse landscape: null, an unchanged orientation
        // and any other value leave the screen as it is.
        DeviceOrientation o = toolComponent.getOrientation();
        if (o == null) {
            return;
        }
        if (o == orientation) {
            return;
        }

        // side is set before the rebuild because the RulerViews and the placement of the
        // switch boxes are built from it.
        if (o == DeviceOrientation.Landscape)
            side = 1;
        else if (o == DeviceOrientation.LandscapeReverse)
            side = 2;

        if (o == DeviceOrientation.Landscape ||
                o == DeviceOrientation.LandscapeReverse) {
            orientation = o;
            menuBar = (LinearLayout) findViewById(R.id.menubar_box);
            // Remembers whether the menu was showing before the layout is replaced.
            menuShowRequested = menuBar.getVisibility() == View.VISIBLE;
            menuBar.removeAllViews();
            // Detaches the cached switch boxes from the old layout so they can be added to the new
            // one.
            topSwitchBox.removeAllViews();
            bottomSwitchBox.removeAllViews();

            switch (o) {
                case Landscape:
                    CarpenterSettings.landscapeOrientation = 2;
                    // The offset has to be read before setContentView, since bindScrollLayout then
                    // points scrollLayout at the new layout's view.
                    scrollOffset = scrollLayout.getScrollY();
                    setContentView(R.layout.ruler_landscape);
                    initSwitchBoxes();
                    bindScrollLayout();
                    Log.d("Rotate Orientation", "" + side);
                    Log.d("Rotate Status", "" + status);
                    Log.d("willRotateOrientation:", "" + o);

                    if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        // The new side reverses the page order relative to the previous one, so
                        // the old offset is mirrored; e.g. displayHeight 1000 and an old offset of
                        // 250 scroll to 1750.
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollOffset));
                    } else if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollOffset));
                    }
                    refreshSwitchBoxes();
                    bindSwitchButtons();
                    // Runs the rotate animation on the new layout's background view.
                    findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscape);
                    break;
                case LandscapeReverse:
                    CarpenterSettings.landscapeOrientation = 3;
                    scrollOffset = scrollLayout.getScrollY();
                    setContentView(R.layout.ruler_landscape_reverse);
                    initSwitchBoxes();
                    bindScrollLayout();
                    Log.d("Rotate Orientation", "" + side);
                    Log.d("Rotate Status", "" + status);
                    Log.d("willRotateOrientation:", "" + o);

                    if (status == 1 || status == 3) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), 0, childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollOffset));
                    } else if (status == 2 || status == 4) {
                        scrollLayout.removeAllViews();
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 2), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 1), childLayoutParams);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                        scrollLayout.scrollTo(0, (int) (displayHeight * 2 - scrollOffset));
                    }
                    refreshSwitchBoxes();
                    findViewById(R.id.background).startAnimation(RotateAnimations.rotateLandscapeReverse);
                    break;
            }
            // Shows the menu again after 650 ms, cancelling any pending show first.
            handler.removeCallbacks(this.showMenuRunnable);
            handler.postDelayed(this.showMenuRunnable, 650L);
            bindSwitchButtons();
            CarpenterSettings.portraitOrientation = 0;
        }
    }

    @Override
    public View createMenuView() {
        // Returns the cached menu bar for the current orientation, creating it on first use; any
        // orientation other than the two landscape ones yields null.
        switch (orientation) {
            case Landscape:
                if (landscapeView == null) {
                    landscapeView = new LandscapeMenuBar(this);
                }
                return landscapeView;
            case LandscapeReverse:
                if (reverseView == null) {
                    reverseView = new LandscapeReverseMenuBar(this);
                }
                return reverseView;
        }
        return null;
    }

    @Override
    protected void onPause() {
        // side is stored so the next onCreate can tell whether to mirror the saved scroll
        // offset.
        CarpenterSettings.rulerOldOrientation = side;
        // Together with the scroll offset and status, this lets onCreate rebuild the same three
        // pages at the same position.
        CarpenterSettings.rulerIndex = rulerIndex;
        CarpenterSettings.rulerScrollY = scrollLayout.getScrollY();
        CarpenterSettings.rulerState = status;
        CarpenterSettings.saveRulerState(this);
        super.onPause();
    }

    @Override
    public void onLayoutReady() {
        // Each call makes a new MenuHandler and OrientationSensor and links them: the tracker
        // reports to the sensor's settleHandler and the sensor reports to messageHandler. refresh
        // reads the current orientation from this sensor.
        messageHandler = new MenuHandler();
        OrientationTracker.startListening(this);
        toolComponent = new OrientationSensor(this);
        OrientationTracker.setHandler(toolComponent.settleHandler, 0);
        toolComponent.setHandler(messageHandler, 0);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Flings are consumed without effect, so the pages move only while the finger drags.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Logger.debug("jx distanceY:" + distanceY);

        Logger.info("jx distanceX:" + distanceX);
        // True when the lowest page is on top; the else branch handles the order with the highest
        // page on top. distanceY is positive when the finger moves up, which raises scrollY.
        if ((status == 1 || status == 3) && side == 1
                || (status == 2 || status == 4) && side == 2) {
            // The new offset is clamped at 0, the top end where rulerIndex - 2 lies; there is no
            // upper clamp because reaching 2 * displayHeight triggers a page swap.
            scrollLayout.scrollTo(
                    0,
                    scrollLayout.getScrollY() + (int) distanceY < 0 ? 0
                            : scrollLayout.getScrollY() + (int) distanceY);

            if (distanceY > 0) {
                // Forward swap once the last page fills the screen: page rulerIndex + 1 is
                // appended, the first page removed and the offset pulled back one page so the
                // content does not jump. Example: displayHeight 1000, scrollY 2030 and rulerIndex
                // 3 give pages 2, 3, 4 at scrollY 1030.
                if (scrollLayout.getScrollY() >= displayHeight * 2){
                    rulerIndex++;
                    scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), childLayoutParams);
                    Log.d("mLayout.getChildCount()", "" + (scrollLayout.getChildCount()) + " just add " + (rulerIndex-1));
                    scrollLayout.removeViewAt(0);
                    scrollLayout.scrollTo(0, (int) (scrollLayout.getScrollY() - displayHeight));
                    Logger.log("++ mLayout.getChildCount()", (scrollLayout.getChildCount()) + "");
                }

            } else if (distanceY < 0){
                // Backward swap when the view enters the first page, only while pages above 3
                // exist: the last page is dropped, rulerIndex - 3 is inserted on top and the
                // offset pushed down one page. Example: pages 2, 3, 4 at scrollY 900 become 1, 2,
                // 3 at 1900. At rulerIndex 3 nothing happens and the clamp at 0 holds.
                if (scrollLayout.getScrollY() < displayHeight){
                    if (rulerIndex > 3){
                        scrollLayout.removeViewAt(2);
                        scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex-3), 0, childLayoutParams);
                        rulerIndex--;
                        Log.d("RulerIndex-", "" + rulerIndex);
                        scrollLayout.scrollTo(0, (int) (scrollLayout.getScrollY() + displayHeight));
                        Logger.log("-- mLayout.getChildCount()", (scrollLayout.getChildCount()) + "");

                    }
                }
            }
        } else {
            // The highest page is on top here, so the offset is clamped at 2 * displayHeight where
            // rulerIndex - 2 lies, and moving toward 0 reaches higher pages.
            scrollLayout.scrollTo(
                    0,
                    scrollLayout.getScrollY() + (int) distanceY > displayHeight * 2 ? (int) displayHeight * 2
                            : scrollLayout.getScrollY() + (int) distanceY);

            // Dragging toward the lower pages past one page height, only above rulerIndex 3: the
            // top page goes, rulerIndex - 3 is appended at the bottom and the offset moves up one
            // page. Example: pages 4, 3, 2 at 1100 become 3, 2, 1 at 100.
            if (distanceY > 0 && scrollLayout.getScrollY() >= displayHeight) {
                if (rulerIndex > 3) {
                    scrollLayout.removeViewAt(0);
                    scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex - 3), childLayoutParams);
                    rulerIndex--;
                    scrollLayout.scrollTo(0, (int) (scrollLayout.getScrollY() - displayHeight));
                }
            } else if (distanceY < 0 && scrollLayout.getScrollY() <= 0){

                // At the top end the bottom page is dropped, rulerIndex + 1 is inserted on top and
                // the offset moved down one page; e.g. pages 3, 2, 1 at -20 become 4, 3, 2 at 980.
                scrollLayout.removeViewAt(2);
                rulerIndex++;
                scrollLayout.addView(new RulerView(Ruler.this, side, status, rulerIndex), 0, childLayoutParams);
                scrollLayout.scrollTo(0, (int) (scrollLayout.getScrollY() + displayHeight));

            }

        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap is handled as a menu key press, with a null KeyEvent passed along.
        this.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // ACTION_UP falls through to the default, so the count is reset after every up and every
        // other action that is not a move.
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("touchtimes up", "" + moveCount);
            default:
                moveCount = 0;
        }

        // The detector receives every event, and its result becomes this method's result.
        return gestureDetector.onTouchEvent(me);
    }
}
