/*
 * Renders one screen-height page of an on-screen ruler: sixteenth-inch ticks run along one long
 * edge and millimetre ticks along the other, and both are sized from the display's vertical dots
 * per inch. The constructor picks a background, and for the first page a hole image, from
 * orientation, direction and position. It reads the display metrics and swaps the reported ydpi
 * for one derived from a built-in table of diagonal sizes when manufacturer and model match. It
 * then sets tick lengths, text sizes and paints, in that order, because tick lengths need scaleX
 * and paints need the text sizes and density. onDraw turns the canvas over for landscape, finds
 * which ticks fall on this page, and draws ticks, labels and two guide lines for one of four
 * directions: 1 and 3 count from the top, 2 and 4 from the bottom, and 3 and 4 swap the inch and
 * metric edges.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.ruler.Ruler;

import java.util.ArrayList;

/**
 * Each instance is one page of the ruler. Its background, hole and scaling are fixed at
 * construction; only the drawing is redone on each onDraw.
 */
public class RulerView extends ImageView {

    /**
     * Holds the canvas of the draw in progress so applyOrientation can rotate it; it is assigned
     * at the top of onDraw and means nothing outside a draw.
     */
    Canvas canvas;
    /**
     * Label text sizes in pixels, read from dimension resources by loadTextSizes before initPaints
     * copies them into the paints.
     */
    int inchTextSize;
    int cmTextSize;
    int unitTextSize;
    /**
     * Tick lengths in pixels, measured across the ruler from its edge. computeLineLengths sets
     * them from scaleX, so they follow the screen width and not the dpi.
     */
    int inch16Length;
    int inch8Length;
    int inch2Length;
    int inch1Length;
    int cm10Length;
    int cm5Length;
    int cm1Length;
    private String label = "";
    /**
     * Gap in pixels between a rotated label and its tick, and the pivot y for some unit captions.
     */
    private int textMargin = 7;
    Paint linePaint = new Paint();
    Paint inchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint cmTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint inchUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shadow paints are drawn one pixel offset before the matching main paint, so the main stroke
     * or text lands on top.
     */
    Paint lineShadowPaint = new Paint();
    Paint inchTextShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint cmTextShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint unitShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * ARGB colour: white at alpha 0x88. It is used as the shadow-layer colour of the main paints.
     */
    int shadowColor = 0x88FFFFFF;
    /**
     * Coarse factor from screen height (0.66, 1, 1.5 or 2); only the unit-caption positions read
     * it.
     */
    float scale = 1.0f;
    /**
     * Ratios of screen size to the background bitmap's size; scaleX drives every tick length.
     */
    float scaleX = 1.0f;
    float scaleY = 1.0f;

    /**
     * Per-draw tick range and sub-tick offset for the inch scale, recomputed at the start of each
     * onDraw from position.
     */
    int inchLineStart;
    int inchLineEnd;
    float inchItemSize;
    float lastRemainInch;
    int cmLineStart;
    int cmLineEnd;
    float cmItemSize;
    float lastRemainCm;
    /**
     * Scratch buffer for the two full-height guide lines, rebuilt for the shadow pass and again
     * for the main pass.
     */
    float[] linePoints;
    /**
     * 1-based page index. Page n shows the stretch that begins (n - 1) screen heights from the
     * ruler's zero, and page 1 alone gets captions and the hole.
     */
    int position;
    /**
     * One row per tick, holding x0, y0, x1, y1 so each row can be passed straight to drawLines as
     * a single segment; released at the end of onDraw.
     */
    float[][] inchLines;
    float[][] cmLines;
    /**
     * Scratch values shared by every label drawn in the loops; each tick overwrites them.
     */
    float labelX;
    float labelY;
    float labelLength;
    /**
     * Hole placement. setHoleDrawable sets these only when position is 1, so holeDrawable stays
     * null on later pages, and onDraw tests that null before drawing the hole.
     */
    int holeWidth;
    int holeHeight;
    int holeOffset;
    Drawable holeDrawable;
    int holeCenter;

    /**
     * Display size and vertical dpi in pixels. After construction screenYdpi holds the
     * table-corrected value if a table entry matched.
     */
    public float screenWidth;
    public float screenHeight;
    public float screenYdpi;
    private float density;
    /**
     * orientation is a Configuration constant that decides the 180-degree turn; direction (1 to 4)
     * picks the drawing branch in onDraw.
     */
    private int orientation;
    private int direction;

    /**
     * Manufacturer keys compared case-insensitively against Build.MANUFACTURER; each key selects
     * one of the per-brand lists below.
     */
    private final String htcBrand = "htc";
    private final String motorolaBrand = "motorola";
    private final String samsungBrand = "samsung";
    private final String sonyEricssonBrand = "songy ericsson";
    private final String lgBrand = "lge";

    /**
     * Device lists filled once by initDeviceTable. A match is searched in list order, so for a
     * duplicated model the earlier entry wins.
     */
    private ArrayList<DeviceEntry> htcDevices = new ArrayList<RulerView.DeviceEntry>();
    private ArrayList<DeviceEntry> motorolaDevices = new ArrayList<RulerView.DeviceEntry>();
    private ArrayList<DeviceEntry> samsungDevices = new ArrayList<RulerView.DeviceEntry>();
    private ArrayList<DeviceEntry> sonyEricssonDevices = new ArrayList<RulerView.DeviceEntry>();
    private ArrayList<DeviceEntry> lgDevices = new ArrayList<RulerView.DeviceEntry>();
    private ArrayList<DeviceEntry> otherDevices = new ArrayList<RulerView.DeviceEntry>();

    /**
     * One table row: a model name, the physical screen diagonal in inches, and a manufacturer that
     * only entries of otherDevices set, since only that list is matched on manufacturer too.
     */
    private class DeviceEntry {
        String manufacturer;
        String model;
        float diagonalInches;
    }

    /**
     * Appends every known device to the list for its brand; it runs first in the constructor so
     * the lists are full before adjustYdpi searches them. An entry's list decides its brand, so
     * rows in brand lists leave manufacturer null.
     */
    private void initDeviceTable() {
        DeviceEntry e = null;

        e = new DeviceEntry();
        e.model = "ChaCha";
        e.diagonalInches = 2.6f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Tattoo";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch2";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Wizard";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch Diamond";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch Pro";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch Diamond2";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Wildfire";
        e.diagonalInches = 2.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Salsa";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Aria";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Dream";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Gratia";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Hero";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Legend";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Magic";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Wildfire S";
        e.diagonalInches = 3.2f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch Pro2";
        e.diagonalInches = 3.6f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Nexus\tOne";
        e.diagonalInches = 3.7f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Desire";
        e.diagonalInches = 3.7f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Desire S";
        e.diagonalInches = 3.7f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Droid Incredible";
        e.diagonalInches = 3.7f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Touch HD";
        e.diagonalInches = 3.8f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Sensation";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Evo 3D";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Evo";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "HD2";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Thunderbolt";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Rezound";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "Desire HD";
        e.diagonalInches = 4.3f;
        htcDevices.add(e);

        e = new DeviceEntry();
        e.model = "HTC D816t";
        e.diagonalInches = 5.2f;
        htcDevices.add(e);

        //Motorola
        e = new DeviceEntry();
        e.model = "XYBoard";
        e.diagonalInches = 10.1f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Xoom";
        e.diagonalInches = 10.1f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Droid X";
        e.diagonalInches = 4.3f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Droid RAZR";
        e.diagonalInches = 4.3f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Droid";
        e.diagonalInches = 3.7f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Atrix 4G";
        e.diagonalInches = 4.0f;
        motorolaDevices.add(e);

        e = new DeviceEntry();
        e.model = "Atrix 2";
        e.diagonalInches = 4.3f;
        motorolaDevices.add(e);

        //LG
        e = new DeviceEntry();
        e.model = "LG Optimus 2X";
        e.diagonalInches = 4.0f;
        lgDevices.add(e);

        e = new DeviceEntry();
        e.model = "LG Optimus LTE";
        e.diagonalInches = 4.5f;
        lgDevices.add(e);

        e = new DeviceEntry();
        e.model = "LU1400";
        e.diagonalInches = 2.8f;
        lgDevices.add(e);

        e = new DeviceEntry();
        e.model = "LG Optimus 3D";
        e.diagonalInches = 4.3f;
        lgDevices.add(e);

        e = new DeviceEntry();
        e.model = "LG-P970";
        e.diagonalInches = 4.0f;
        lgDevices.add(e);

        //Samsung
        e = new DeviceEntry();
        e.model = "GT-I9100";
        e.diagonalInches = 4.27f;
        samsungDevices.add(e);

        //sony
        e = new DeviceEntry();
        e.model = "Satio";
        e.diagonalInches = 3.5f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "W810i";
        e.diagonalInches = 1.9f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "W850i";
        e.diagonalInches = 2f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "W890i";
        e.diagonalInches = 2f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "W880i";
        e.diagonalInches = 1.8f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "X1";
        e.diagonalInches = 3.0f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "Xperia Arc";
        e.diagonalInches = 4.2f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "Xperia\tArc S";
        e.diagonalInches = 4.2f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "X10";
        e.diagonalInches = 4f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "Ray";
        e.diagonalInches = 3.3f;
        sonyEricssonDevices.add(e);

        e = new DeviceEntry();
        e.model = "X8";
        e.diagonalInches = 3f;
        sonyEricssonDevices.add(e);

        //micromax
        e = new DeviceEntry();
        // Entries in otherDevices must carry manufacturer, because adjustYdpiByMakerModel needs
        // both it and the model to match.
        e.model = "A240";
        e.manufacturer = "micromax";
        e.diagonalInches = 5.7f;
        otherDevices.add(e);

        // huawei
        e = new DeviceEntry();
        e.model = "HUAWEI U9508";
        e.manufacturer = "Huawei";
        e.diagonalInches = 4.5f;
        otherDevices.add(e);
    }

    /**
     * Configures all paints from density and the text sizes, so density and loadTextSizes must be
     * set before this runs.
     */
    private void initPaints() {
        linePaint.setColor(Color.BLACK);
        // Screens with density 3 or more get 4-pixel strokes, all others 2, so ticks stay visible
        // at high pixel density.
        linePaint.setStrokeWidth(density >= 3f ? 4 : 2);
        linePaint.setShadowLayer(1, 1, 1, shadowColor);

        // Android draws a shadow layer under lines only in software rendering, so from API 11 the
        // view is given a software layer for linePaint's shadow to appear.
        if (VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);
        }

        // Setting alpha 50 on a fully transparent colour gives a faint translucent black, so each
        // shadow paint draws a soft dark copy under its main stroke or text.
        lineShadowPaint.setColor(Color.TRANSPARENT);
        lineShadowPaint.setStrokeWidth(density >= 3f ? 4 : 2);
        lineShadowPaint.setAlpha(50);


        inchTextPaint.setTextSize(inchTextSize);
        inchTextPaint.setColor(Color.BLACK);
        inchTextPaint.setShadowLayer(1, 1, 2, shadowColor);


        inchTextShadowPaint.setTextSize(inchTextSize);
        inchTextShadowPaint.setColor(Color.TRANSPARENT);
        inchTextShadowPaint.setAlpha(50);


        cmTextPaint.setTextSize(cmTextSize);
        cmTextPaint.setColor(Color.BLACK);
        cmTextPaint.setShadowLayer(1, 1, 2, shadowColor);


        cmTextShadowPaint.setTextSize(cmTextSize);
        cmTextShadowPaint.setColor(Color.TRANSPARENT);
        cmTextShadowPaint.setAlpha(50);

        inchUnitPaint.setTextSize(unitTextSize);
        inchUnitPaint.setColor(Color.BLACK);
        inchUnitPaint.setShadowLayer(1, 1, 1, shadowColor);


        unitShadowPaint.setTextSize(unitTextSize);
        unitShadowPaint.setColor(Color.TRANSPARENT);
        unitShadowPaint.setAlpha(50);
    }

    /**
     * Builds one ruler page. Orientation and direction choose the background family, and position
     * chooses the variant: 1 gets the first image plus the hole, even pages the second image and
     * odd pages after 1 the third, so neighbouring pages alternate.
     */
    public RulerView(Context context, int orientation, int direction, int position) {
        super(context);
        initDeviceTable();
        this.position = position;
        // Directions 1 and 3 put the hole near the top, and 2 and 4 near the bottom, matching the
        // isTop argument.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            if (direction == 1 || direction == 3) {
                // In portrait, a direction outside 1 to 4 sets no background and no hole.
                if (this.position == 1) {
                    setBackgroundResource(R.drawable.ruler_background_landscape1);
                    setHoleDrawable(true);
                } else {
                    setBackgroundResource(this.position % 2 == 0 ? R.drawable.ruler_background_landscape2 : R.drawable.ruler_background_landscape3);
                }
            } else if (direction == 2 || direction == 4) {
                if (this.position == 1) {
                    setBackgroundResource(R.drawable.ruler_background_down_landscape1);
                    setHoleDrawable(false);
                } else {
                    setBackgroundResource(this.position % 2 == 0 ? R.drawable.ruler_background_down_landscape2 : R.drawable.ruler_background_down_landscape3);
                }
            }

        } else {// 横屏
            if (direction == 1 || direction == 3) {
                if (this.position == 1) {
                    setBackgroundResource(R.drawable.ruler_background_landscape_reverse1);
                    setHoleDrawable(true);
                } else {
                    setBackgroundResource(this.position % 2 == 0 ? R.drawable.ruler_background_landscape_reverse2 : R.drawable.ruler_background_landscape_reverse3);
                }
            } else {
                // Under a non-portrait orientation every direction other than 1 and 3 takes this
                // bottom-hole branch.
                if (this.position == 1) {
                    setBackgroundResource(R.drawable.ruler_background_down_landscape_reverse1);
                    setHoleDrawable(false);
                } else {
                    setBackgroundResource(this.position % 2 == 0 ? R.drawable.ruler_background_down_landscape_reverse2 : R.drawable.ruler_background_down_landscape_reverse3);
                }
            }

        }
        // Raw display metrics. Width and height decide tick ranges and offsets, and ydpi decides
        // tick spacing after the table correction below.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenYdpi = context.getResources().getDisplayMetrics().ydpi;
        density = context.getResources().getDisplayMetrics().density;
        this.orientation = orientation;
        this.direction = direction;
        // For example, heights of 1920 and up give 2.0, 601 to 1919 give 1.5, below 350 give 0.66,
        // and 350 to 600 keep the default 1.0.
        if (screenHeight >= 1920) {
            scale = 2.0f;
        } else if (screenHeight > 600) {
            scale = 1.5f;
        } else if (screenHeight < 350) {
            scale = 0.66f;
        }

        // inJustDecodeBounds reads only the bitmap's size into options without allocating pixels;
        // that size is enough for the ratios below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ruler_background_landscape1, options);
        // For example, a 720-pixel-wide screen over a 480-pixel-wide background gives scaleX 1.5,
        // which computeLineLengths then applies to each base tick length.
        scaleX = screenWidth * 1.0f / options.outWidth;
        scaleY = screenHeight * 1.0f / options.outHeight;
        Log.d("YDPI", screenYdpi + "");
        Log.d("test_alex", "model is " + Build.MODEL + ", brand is " + Build.BRAND + ", device is " + Build.DEVICE);
        // Replaces the reported ydpi when the device is in the table; otherwise the reported value
        // stands.
        screenYdpi = adjustYdpi(screenYdpi, Build.MANUFACTURER, Build.MODEL);

        // computeLineLengths needs scaleX from above, and initPaints needs the text sizes from
        // loadTextSizes, so these three calls must stay in this order.
        computeLineLengths();
        loadTextSizes();
        initPaints();
    }

    /**
     * Routes the lookup by manufacturer: each of the five brand keys searches its own list by
     * model alone, and any other maker searches otherDevices by maker and model. It returns
     * currentYdpi unchanged when nothing matches.
     */
    private float adjustYdpi(float currentYdpi, String maker, String model) {
        float resultYdpi = currentYdpi;
        if (htcBrand.equalsIgnoreCase(maker)) {
            resultYdpi = adjustYdpiByModel(currentYdpi, htcDevices, model);
        } else if (motorolaBrand.equalsIgnoreCase(maker)) {
            resultYdpi = adjustYdpiByModel(currentYdpi, motorolaDevices, model);
        } else if (samsungBrand.equalsIgnoreCase(maker)) {
            resultYdpi = adjustYdpiByModel(currentYdpi, samsungDevices, model);
        } else if (sonyEricssonBrand.equalsIgnoreCase(maker)) {
            resultYdpi = adjustYdpiByModel(currentYdpi, sonyEricssonDevices, model);
        } else if (lgBrand.equalsIgnoreCase(maker)) {
            resultYdpi = adjustYdpiByModel(currentYdpi, lgDevices, model);
        } else {
            resultYdpi = adjustYdpiByMakerModel(currentYdpi, otherDevices, maker, model);
        }
        return resultYdpi;
    }

    /**
     * Finds the first entry whose model equals the given one, ignoring case, and turns its
     * diagonal into a ydpi. A diagonal of -1 marks no match and leaves the input value.
     */
    private float adjustYdpiByModel(float currentYdpi, ArrayList<DeviceEntry> devices, String model) {
        float resultYdpi = currentYdpi;
        float diagInches = -1;
        for (int i = 0, len = devices.size(); i < len; i++) {
            if (model.equalsIgnoreCase(devices.get(i).model)) {
                diagInches = devices.get(i).diagonalInches;
                break;
            }
        }

        // Splits the diagonal by the aspect ratio r = height / width: width in inches is d /
        // sqrt(1 + r²), height is r times that, and ydpi is pixel height over inch height. For
        // 480x800 with d = 3.7, r = 1.667, width is 1.904 in, height 3.173 in, ydpi ≈ 252.
        if (diagInches > 0) {
            float ratio = screenHeight / screenWidth;
            resultYdpi = (float) (screenHeight / (Math.sqrt(diagInches * diagInches / (1 + ratio * ratio)) * ratio));
        }
        return resultYdpi;
    }

    /**
     * Same as adjustYdpiByModel, except an entry matches only when both manufacturer and model
     * equal the device's, each compared ignoring case.
     */
    private float adjustYdpiByMakerModel(float currentYdpi, ArrayList<DeviceEntry> devices, String maker, String model) {
        float resultYdpi = currentYdpi;
        float diagInches = -1;
        for (int i = 0, len = devices.size(); i < len; i++) {
            DeviceEntry device = devices.get(i);
            // equalsIgnoreCase returns false for a null argument, so an entry without a
            // manufacturer can never match here.
            if (maker.equalsIgnoreCase(device.manufacturer) && model.equalsIgnoreCase(device.model)) {
                diagInches = devices.get(i).diagonalInches;
                break;
            }
        }

        if (diagInches > 0) {
            float ratio = screenHeight / screenWidth;
            resultYdpi = (float) (screenHeight / (Math.sqrt(diagInches * diagInches / (1 + ratio * ratio)) * ratio));
        }
        return resultYdpi;
    }

    /**
     * getDimensionPixelSize converts each dimension resource to whole pixels for the current
     * density.
     */
    private void loadTextSizes() {
        inchTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.inch_num_text_size);
        cmTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.cm_num_text_size);
        unitTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.unit_text_size);
    }

    /**
     * Base lengths are in background-image pixels, scaled by scaleX and truncated. At scaleX 1.5
     * the inch ticks come out 135, 67, 45 and 22, and the metric ticks 135, 75 and 52.
     */
    private void computeLineLengths() {
        inch16Length = (int) (90 * scaleX);
        inch8Length = (int) (45 * scaleX);
        inch2Length = (int) (30 * scaleX);
        inch1Length = (int) (15 * scaleX);
        cm10Length = (int) (90 * scaleX);
        cm5Length = (int) (50 * scaleX);
        cm1Length = (int) (35 * scaleX);

        Log.d("test_alex", "scale is " + scale);
        Log.d("test_alex", "line_length_inch_16 is " + inch16Length);
        Log.d("test_alex", "line_length_inch_8 is " + inch8Length);
        Log.d("test_alex", "line_length_inch_2 is " + inch2Length);
        Log.d("test_alex", "line_length_inch_1 is " + inch1Length);
        Log.d("test_alex", "line_length_cm_10 is " + cm10Length);
        Log.d("test_alex", "line_length_cm_5 is " + cm5Length);
        Log.d("test_alex", "line_length_cm_1 is " + cm1Length);
    }

    /**
     * Turns the whole canvas 180 degrees about the screen centre for landscape, so every later
     * drawing in onDraw, hole included, is upside down. Portrait and any other value leave the
     * canvas as it is.
     */
    private void applyOrientation() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // do nothing
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            canvas.rotate(180, screenWidth * 0.5f, screenHeight * 0.5f);
        }
    }

    /**
     * Diagonal in inches from Ruler's display size and per-axis dpi: sqrt((w / xDpi)² + (h /
     * yDpi)²). For 720x1280 at 320 dpi on both axes, that is sqrt(2.25² + 4²) ≈ 4.589.
     */
    private double getDeviceSize() {
        double result = Math.sqrt(Math.pow(Ruler.displayWidth / Ruler.xDpi, 2) + Math.pow(Ruler.displayHeight / Ruler.yDpi, 2));
        Log.d("ax getDeviceSize", result + "");
        return result;
    }

    /**
     * Converts getDeviceSize's diagonal to a ydpi with the same aspect-ratio split as the table
     * lookup. With the 720x1280, 4.589-inch example and this view's size equal to Ruler's, it
     * gives width 2.25 in, height 4 in, and ydpi 320 back.
     */
    private float getYDPI() {
        double deviceSize = getDeviceSize();
        float ratio = screenHeight / screenWidth;
        double ydpi = screenHeight / (Math.sqrt(deviceSize * deviceSize / (1 + ratio * ratio)) * ratio);
        Log.d("ax getYDPI", ydpi + "");
        return (float) ydpi;
    }

    /**
     * Loads the hole image and works out its centre y from Ruler's screen height: a gap of 2% of
     * the height, then half the image height, measured from the top or from the bottom.
     */
    private void setHoleDrawable(boolean isTop) {
        holeOffset = (int) (Ruler.screenHeight * 0.02f);
        holeDrawable = getResources().getDrawable(R.drawable.ruler_hole);
        holeWidth = holeDrawable.getIntrinsicWidth();
        holeHeight = holeDrawable.getIntrinsicHeight();
        // For example, a height of 1280 gives an offset of 25 (25.6 truncated). A 40-pixel-tall
        // hole then centres at 45 from the top, or at 1280 - 25 - 20 = 1235 from the bottom.
        holeCenter = isTop ? holeOffset + holeHeight / 2 : Ruler.screenHeight - holeOffset - holeHeight / 2;
    }

    /**
     * Draws the background through super, then this page's ticks, labels, guide lines and, on page
     * 1, the hole. The canvas must be stored before applyOrientation, which rotates it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        applyOrientation();
        // Pixel spacing of one sixteenth of an inch; a ydpi of 320 gives 20.
        inchItemSize = screenYdpi / 16;
        // The tick range covers this page plus 16 extra ticks on each side, so partial ticks at
        // both edges are drawn. With height 1280, spacing 20 and position 2: end = 128 + 16 = 144,
        // start = 64 - 16 = 48, giving 96 rows.
        inchLineEnd = (int) (screenHeight * position / inchItemSize + 16);
        inchLineStart = (int) (screenHeight * (position - 1) / inchItemSize) - 16;
        // Pixels by which this page's start overshoots a whole tick. Combined with start, it makes
        // each tick i land at i × spacing minus the page offset (1280 × (position - 1)).
        lastRemainInch = screenHeight * (position - 1) % inchItemSize;
        inchLines = new float[inchLineEnd - inchLineStart][4];

        // Each step of the metric scale is a tenth of a labelled centimetre, so cmItemSize is one
        // millimetre in pixels: about 12.6 at ydpi 320. The range below pads by 10 steps instead
        // of 16.
        cmItemSize = (float) (screenYdpi / 25.39999918);
        cmLineEnd = (int) (screenHeight * position / cmItemSize + 10);
        cmLineStart = (int) (screenHeight * (position - 1) / cmItemSize) - 10;
        lastRemainCm = screenHeight * (position - 1) % cmItemSize;
        cmLines = new float[cmLineEnd - cmLineStart][4];

        Log.d("test_alex", "inchitem is " + inchItemSize + ", inchlinenum is " + inchLineEnd + ", lastremaininch is " + lastRemainInch);
        Log.d("test_alex", "cmItem is " + cmItemSize + ", cmLineNum is " + cmLineEnd + ", lastCmLines is " + cmLineStart);

        // Directions 1 and 2 put inches on the left edge and millimetres on the right; 3 and 4
        // swap them. 1 and 3 measure from the top down, 2 and 4 from the bottom up.
        switch (direction) {
            case 1:
                // 画inch线
                Log.d("test_alex", " draw 1 status");
                for (int i = inchLineStart; i < inchLineEnd; i++) {
                    inchLines[i - inchLineStart][0] = 0;
                    // Tick y from the top. With the example above, row i - 48 - 16 = i - 64, so
                    // tick 64 (4 inches) sits at y = 0, the top of page 2. The int cast truncates
                    // y to whole pixels.
                    inchLines[i - inchLineStart][1] = (int) (inchItemSize * (i - inchLineStart - 16) - lastRemainInch);
                    inchLines[i - inchLineStart][3] = (int) (inchItemSize * (i - inchLineStart - 16) - lastRemainInch);
                    // Tick lengths follow the inch hierarchy: whole inches get the longest tick
                    // and a number, half inches the next, even sixteenths the next, and odd
                    // sixteenths the shortest.
                    if (i % 16 == 0) {
                        inchLines[i - inchLineStart][2] = inch16Length;
                        label = "" + i / 16;
                        labelLength = label.length();
                        labelX = inch8Length;
                        // Puts the label's far end textMargin pixels before the tick. After the
                        // 90-degree turn the text runs downward, from labelY to labelY plus its
                        // width.
                        labelY = (int) (inchLines[i - inchLineStart][3] - inchTextPaint.measureText(label, 0, label.length()) - textMargin);
                        // Rotating about the label point and turning back right after keeps the
                        // canvas unchanged for the ticks that follow.
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 3, inchTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, inchTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 8 == 0) {
                        inchLines[i - inchLineStart][2] = inch8Length;
                    } else if (i % 2 == 0) {
                        inchLines[i - inchLineStart][2] = inch2Length;
                    } else if (i % 2 == 1) {
                        inchLines[i - inchLineStart][2] = inch1Length;
                    }
                    // The offset shadow segment goes first so the main segment is painted over it.
                    canvas.drawLine(inchLines[i - inchLineStart][0] + 1, inchLines[i - inchLineStart][1] + 1, inchLines[i - inchLineStart][2] + 1, inchLines[i - inchLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(inchLines[i - inchLineStart], linePaint);
                }

                // Two full-height vertical lines at the shortest and the even-sixteenth tick
                // lengths form the rails the inch ticks cross; here the shadow goes first and the
                // main lines one pixel to the right.
                linePoints = new float[]{
                        inch1Length, 0, inch1Length, screenHeight, inch2Length, 0, inch2Length, screenHeight};
                canvas.drawLines(linePoints, lineShadowPaint);
                linePoints = new float[]{
                        inch1Length + 1, 0, inch1Length + 1, screenHeight, inch2Length + 1, 0, inch2Length + 1, screenHeight};
                canvas.drawLines(linePoints, linePaint);
                // draw ruler text
                if (position == 1) {
                    // Page 1 alone gets the unit captions, placed near the top because this
                    // direction counts from there.
                    canvas.rotate(90, inch2Length * 1.5f, textMargin * scale);
                    canvas.drawText("inch", inch2Length * 1.5f + 1, 7 * scale + 1, unitShadowPaint);
                    canvas.drawText("inch", inch2Length * 1.5f, 7 * scale, inchUnitPaint);
                    canvas.rotate(-90, inch2Length * 1.5f, textMargin * scale);
                    canvas.rotate(90, screenWidth - cm1Length * 2.6f, textMargin * scale);
                    // "cm" is drawn 8 px smaller than unitTextSize. Both paints are reset to
                    // unitTextSize afterwards.
                    float OLD_FONT_UNIT = unitTextSize - 6;
                    unitShadowPaint.setTextSize(OLD_FONT_UNIT - 2);
                    inchUnitPaint.setTextSize(OLD_FONT_UNIT - 2);
                    Log.d("test_alex", "old font(bak) size is " + OLD_FONT_UNIT + ", new font size is " + unitShadowPaint.getTextSize());
                    Log.d("test_alex", "old font size is " + OLD_FONT_UNIT + ", new font size is " + inchUnitPaint.getTextSize());
                    Log.d("test_alex", " font x(back) is " + (cm1Length * 2.0f + 1.0f) + ", font x is " + cm1Length * 2.0f);
                    Log.d("test_alex", "screen width is " + screenWidth + ", height is " + screenHeight);
                    float fontCX = screenWidth - cm1Length * 2.6f;
                    // For screens under 200 ydpi that are at least 780 pixels tall, the caption
                    // moves 5 pixels toward the edge; the rotation pivot stays where it was.
                    if (screenYdpi < 200 && screenHeight >= 780) {
                        fontCX = fontCX - 5;
                    }
                    canvas.drawText("cm", fontCX + 1, 7 * scale + 4, unitShadowPaint);
                    canvas.drawText("cm", fontCX, 7 * scale + 3, inchUnitPaint);
                    unitShadowPaint.setTextSize(unitTextSize);
                    inchUnitPaint.setTextSize(unitTextSize);
                    canvas.rotate(-90, screenWidth - cm1Length * 2.6f, textMargin * scale);
                }
                // 画cm线
                for (int i = cmLineStart; i < cmLineEnd; i++) {
                    // Every metric tick ends at the right edge, and its start x is then
                    // overwritten by the branch below with the right length for its tier.
                    cmLines[i - cmLineStart][0] = screenWidth - inch16Length;
                    // Same page-offset rule as the inch ticks, with 10 steps of padding: tick i
                    // sits at i × cmItemSize minus the page offset.
                    cmLines[i - cmLineStart][1] = cmItemSize * (i - cmLineStart - 10) - lastRemainCm;
                    cmLines[i - cmLineStart][2] = screenWidth;
                    cmLines[i - cmLineStart][3] = cmItemSize * (i - cmLineStart - 10) - lastRemainCm;
                    if (i % 10 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm10Length;
                        label = "" + i / 10;
                        labelLength = label.length();
                        // The centimetre number sits 1.3 long-tick lengths in from the right edge,
                        // inside the longest ticks.
                        labelX = (int) (cmLines[i - cmLineStart][2] - cm10Length * 1.3);
                        labelY = (int) (cmLines[i - cmLineStart][3] - cmTextPaint.measureText(label, 0, label.length()) - textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, cmTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, cmTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 5 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm5Length;
                    } else if (i % 1 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm1Length;
                    }
                    canvas.drawLine(cmLines[i - cmLineStart][0], cmLines[i - cmLineStart][1] + 1, cmLines[i - cmLineStart][2], cmLines[i - cmLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(cmLines[i - cmLineStart], linePaint);
                }

                break;
            // Bottom-up counterpart of direction 1. Y coordinates are mirrored from the bottom
            // edge and the page offset is added instead of subtracted.
            case 2:
                Log.d("test_alex", " draw 2 status");
                // 画inch线
                for (int i = inchLineStart; i < inchLineEnd; i++) {
                    inchLines[i - inchLineStart][0] = 0;
                    // Tick i sits i × spacing above the bottom, pushed down by the page offset. On
                    // page 1 with spacing 20 and height 1280, tick 16 is at y = 960.
                    inchLines[i - inchLineStart][1] = screenHeight - (int) (inchItemSize * (i - inchLineStart - 16)) + lastRemainInch;
                    inchLines[i - inchLineStart][3] = screenHeight - (int) (inchItemSize * (i - inchLineStart - 16)) + lastRemainInch;
                    if (i % 16 == 0) {
                        inchLines[i - inchLineStart][2] = inch16Length;
                        label = "" + i / 16;
                        labelX = (int) (inch8Length * 1.2);
                        // Labels start textMargin below the tick, so after the 90-degree turn they
                        // read downward away from it, toward the bottom edge where counting
                        // begins.
                        labelY = (int) (inchLines[i - inchLineStart][3] + textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, inchTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, inchTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 8 == 0) {
                        inchLines[i - inchLineStart][2] = inch8Length;
                    } else if (i % 2 == 0) {
                        inchLines[i - inchLineStart][2] = inch2Length;
                    } else if (i % 2 == 1) {
                        inchLines[i - inchLineStart][2] = inch1Length;
                    }
                    canvas.drawLine(inchLines[i - inchLineStart][0] + 1, inchLines[i - inchLineStart][1] + 1, inchLines[i - inchLineStart][2] + 1, inchLines[i - inchLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(inchLines[i - inchLineStart], linePaint);
                }

                linePoints = new float[]{inch1Length, 0, inch1Length, screenHeight, inch2Length, 0,
                        inch2Length, screenHeight};
                canvas.drawLines(linePoints, lineShadowPaint);

                linePoints = new float[]{inch1Length + 1, 0, inch1Length + 1, screenHeight,
                        inch2Length + 1, 0, inch2Length + 1, screenHeight};
                canvas.drawLines(linePoints, linePaint);
                // draw ruler text
                if (position == 1) {
                    // Measured with the full-size unit paint, before the temporary shrink below,
                    // so each caption ends textMargin above the bottom edge.
                    float inchLabelY = screenHeight - inchUnitPaint.measureText("inch", 0, "inch".length()) - textMargin;
                    float cmLabelY = screenHeight - inchUnitPaint.measureText("cm", 0, "cm".length()) - textMargin;
                    canvas.rotate(90, inch2Length * 1.5f, inchLabelY);
                    canvas.drawText("inch", inch2Length * 1.5f + 1, inchLabelY + 1, unitShadowPaint);
                    canvas.drawText("inch", inch2Length * 1.5f, inchLabelY, inchUnitPaint);
                    canvas.rotate(-90, inch2Length * 1.5f, inchLabelY);
                    // The unit paints are shared by every draw, so the shrunken size must be put
                    // back before the next caption or the next onDraw uses them.
                    canvas.rotate(90, screenWidth - cm1Length * 3, cmLabelY);
                    float OLD_FONT_UNIT = unitTextSize - 6;
                    unitShadowPaint.setTextSize(OLD_FONT_UNIT - 2);
                    inchUnitPaint.setTextSize(OLD_FONT_UNIT - 2);
                    Log.d("test_alex", "old font(bak) size is " + OLD_FONT_UNIT + ", new font size is " + unitShadowPaint.getTextSize());
                    Log.d("test_alex", "old font size is " + OLD_FONT_UNIT + ", new font size is " + inchUnitPaint.getTextSize());
                    Log.d("test_alex", " font x(back) is " + (cm1Length * 2.0f + 1.0f) + ", font x is " + cm1Length * 2.0f);
                    float fontCX = screenWidth - cm1Length * 3;
                    if (screenYdpi < 200 && screenHeight >= 780) {
                        fontCX = fontCX + 5;
                    }
                    canvas.drawText("cm", fontCX + 1, cmLabelY + 1, unitShadowPaint);
                    canvas.drawText("cm", fontCX, cmLabelY, inchUnitPaint);
                    unitShadowPaint.setTextSize(unitTextSize);
                    inchUnitPaint.setTextSize(unitTextSize);
                    canvas.rotate(-90, screenWidth - cm1Length * 3, cmLabelY);
                }
                // 画cm线
                for (int i = cmLineStart; i < cmLineEnd; i++) {
                    cmLines[i - cmLineStart][0] = screenWidth - inch16Length;
                    cmLines[i - cmLineStart][1] = screenHeight - cmItemSize * (i - cmLineStart - 10) + lastRemainCm;
                    cmLines[i - cmLineStart][2] = screenWidth;
                    cmLines[i - cmLineStart][3] = screenHeight - cmItemSize * (i - cmLineStart - 10) + lastRemainCm;
                    if (i % 10 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm10Length;
                        label = "" + i / 10;
                        labelX = (int) (cmLines[i - cmLineStart][2] - cm10Length * 1.1);
                        labelY = (int) (cmLines[i - cmLineStart][3] + textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, cmTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, cmTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 5 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm5Length;
                    } else if (i % 1 == 0) {
                        cmLines[i - cmLineStart][0] = screenWidth - cm1Length;
                    }
                    canvas.drawLine(cmLines[i - cmLineStart][0] + 1, cmLines[i - cmLineStart][1] + 1, cmLines[i - cmLineStart][2] + 1, cmLines[i - cmLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(cmLines[i - cmLineStart], linePaint);
                }
                break;
            // Top-down like direction 1, but with the inch scale on the right edge and the metric
            // scale on the left; tick x values are mirrored from screenWidth.
            case 3:
                // 画inch线
                Log.d("test_alex", " draw 3 status");
                for (int i = inchLineStart; i < inchLineEnd; i++) {
                    // Each inch tick ends at the right edge; the branch below sets its start x
                    // from the tier length.
                    inchLines[i - inchLineStart][2] = screenWidth;
                    inchLines[i - inchLineStart][1] = inchItemSize * (i - inchLineStart - 16) - lastRemainInch;
                    inchLines[i - inchLineStart][3] = inchItemSize * (i - inchLineStart - 16) - lastRemainInch;
                    if (i % 16 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch16Length;
                        label = "" + i / 16;
                        labelLength = label.length() - 1;
                        // The inch number sits 1.2 long-tick lengths in from the right edge.
                        labelX = (int) (inchLines[i - inchLineStart][2] - inch16Length * 1.2);
                        labelY = (int) (inchLines[i - inchLineStart][3] - inchTextPaint.measureText(label, 0, label.length()) - textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, inchTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, inchTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 8 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch8Length;
                    } else if (i % 2 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch2Length;
                    } else if (i % 2 == 1) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch1Length;
                    }
                    canvas.drawLine(inchLines[i - inchLineStart][0] + 1, inchLines[i - inchLineStart][1] + 1, inchLines[i - inchLineStart][2] + 1, inchLines[i - inchLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(inchLines[i - inchLineStart], linePaint);
                }

                // Guide rails mirrored to the right side; the shadow lines sit one pixel left of
                // the main lines here.
                linePoints = new float[]{
                        screenWidth - inch1Length - 1, 0, screenWidth - inch1Length - 1, screenHeight, screenWidth - inch2Length - 1, 0, screenWidth - inch2Length - 1, screenHeight};
                canvas.drawLines(linePoints, lineShadowPaint);
                linePoints = new float[]{
                        screenWidth - inch1Length, 0, screenWidth - inch1Length, screenHeight, screenWidth - inch2Length, 0, screenWidth - inch2Length, screenHeight};
                canvas.drawLines(linePoints, linePaint);
                // draw ruler text
                if (position == 1) {
                    // The "cm" caption goes at the left, near the top, and the "inch" caption
                    // after it at the right. The cm pivot uses textMargin unscaled, while the text
                    // y uses 7 × scale.
                    canvas.rotate(90, cm1Length * 2.0f, textMargin);
                    float OLD_FONT_UNIT = unitTextSize - 6;
                    unitShadowPaint.setTextSize(OLD_FONT_UNIT - 2);
                    inchUnitPaint.setTextSize(OLD_FONT_UNIT - 2);
                    Log.d("test_alex", "old font(bak) size is " + OLD_FONT_UNIT + ", new font size is " + unitShadowPaint.getTextSize());
                    Log.d("test_alex", "old font size is " + OLD_FONT_UNIT + ", new font size is " + inchUnitPaint.getTextSize());
                    Log.d("test_alex", " font x(back) is " + (cm1Length * 2.0f + 1.0f) + ", font x is " + cm1Length * 2.0f);
                    float fontCX = cm1Length * 2.0f;
                    if (screenYdpi < 200 && screenHeight >= 780) {
                        fontCX = fontCX - 5;
                    }
                    // A cm caption x of zero or less is set to 10 pixels so the text stays inside
                    // the left edge.
                    if (fontCX <= 0) {
                        fontCX = 10.0f;
                    }
                    float shadowCX = fontCX + 1;
                    Log.d("test_alex", " font x(back) is " + shadowCX + ", font x is " + fontCX);
                    canvas.drawText("cm", shadowCX, 7 * scale + 4, unitShadowPaint);
                    canvas.drawText("cm", fontCX, 7 * scale + 3, inchUnitPaint);
                    unitShadowPaint.setTextSize(unitTextSize);
                    inchUnitPaint.setTextSize(unitTextSize);
                    canvas.rotate(-90, cm1Length * 2.0f, textMargin);
                    canvas.rotate(90, screenWidth - inch2Length * 3.0f, textMargin);
                    canvas.drawText("inch", screenWidth - inch2Length * 3.0f + 1, 5 * scale + 1, unitShadowPaint);
                    canvas.drawText("inch", screenWidth - inch2Length * 3.0f, 5 * scale, inchUnitPaint);
                    canvas.rotate(-90, screenWidth - inch2Length * 3.0f, textMargin);
                }
                // 画cm线
                for (int i = cmLineStart; i < cmLineEnd; i++) {
                    // Metric ticks start at the left edge; the branch sets the end x from the tier
                    // length.
                    cmLines[i - cmLineStart][0] = 0;
                    cmLines[i - cmLineStart][1] = cmItemSize * (i - cmLineStart - 10) - lastRemainCm;
                    cmLines[i - cmLineStart][3] = cmItemSize * (i - cmLineStart - 10) - lastRemainCm;
                    if (i % 10 == 0) {
                        cmLines[i - cmLineStart][2] = cm10Length;
                        label = "" + i / 10;
                        labelLength = label.length() - 1;
                        labelX = (int) (cm5Length * 1.2);
                        labelY = (int) (cmLines[i - cmLineStart][3] - cmTextPaint.measureText(label, 0, label.length()) - textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, cmTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, cmTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 5 == 0) {
                        cmLines[i - cmLineStart][2] = cm5Length;
                    } else if (i % 1 == 0) {
                        cmLines[i - cmLineStart][2] = cm1Length;
                    }
                    canvas.drawLine(cmLines[i - cmLineStart][0] + 1, cmLines[i - cmLineStart][1] + 1, cmLines[i - cmLineStart][2] + 1, cmLines[i - cmLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(cmLines[i - cmLineStart], linePaint);
                }
                break;
            // Bottom-up like direction 2, with the inch scale on the right and the metric scale on
            // the left.
            case 4:
                // 画inch线
                Log.d("test_alex", " draw 4 status");
                for (int i = inchLineStart; i < inchLineEnd; i++) {
                    inchLines[i - inchLineStart][2] = screenWidth;
                    // Same bottom-anchored y as direction 2, with the int cast applied only to the
                    // spacing product.
                    inchLines[i - inchLineStart][1] = screenHeight - (int) (inchItemSize * (i - inchLineStart - 16)) + lastRemainInch;
                    inchLines[i - inchLineStart][3] = screenHeight - (int) (inchItemSize * (i - inchLineStart - 16)) + lastRemainInch;
                    if (i % 16 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch16Length;
                        label = "" + i / 16;
                        labelX = (int) (inchLines[i - inchLineStart][2] - inch16Length * 1.2);
                        labelY = (int) (inchLines[i - inchLineStart][3] + textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, inchTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, inchTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 8 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch8Length;
                    } else if (i % 2 == 0) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch2Length;
                    } else if (i % 2 == 1) {
                        inchLines[i - inchLineStart][0] = screenWidth - inch1Length;
                    }
                    canvas.drawLine(inchLines[i - inchLineStart][0] + 1, inchLines[i - inchLineStart][1] + 1, inchLines[i - inchLineStart][2] + 1, inchLines[i - inchLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(inchLines[i - inchLineStart], linePaint);
                }

                linePoints = new float[]{
                        screenWidth - inch1Length - 1, 0, screenWidth - inch1Length - 1, screenHeight, screenWidth - inch2Length - 1, 0, screenWidth - inch2Length - 1, screenHeight};
                canvas.drawLines(linePoints, lineShadowPaint);
                linePoints = new float[]{
                        screenWidth - inch1Length, 0, screenWidth - inch1Length, screenHeight, screenWidth - inch2Length, 0, screenWidth - inch2Length, screenHeight};
                canvas.drawLines(linePoints, linePaint);
                // draw ruler text
                if (position == 1) {
                    // Both caption positions are measured with the unit paint at full size, before
                    // the "cm" shrink, so each ends textMargin above the bottom.
                    float inchLabelY = screenHeight - inchUnitPaint.measureText("inch", 0, "inch".length()) - textMargin;
                    float cmLabelY = screenHeight - inchUnitPaint.measureText("cm", 0, "cm".length()) - textMargin;
                    canvas.rotate(90, cm1Length * 2.0f, cmLabelY);
                    float OLD_FONT_UNIT = unitTextSize - 6;
                    unitShadowPaint.setTextSize(OLD_FONT_UNIT - 2);
                    inchUnitPaint.setTextSize(OLD_FONT_UNIT - 2);
                    Log.d("test_alex", "old font(bak) size is " + OLD_FONT_UNIT + ", new font size is " + unitShadowPaint.getTextSize());
                    Log.d("test_alex", "old font size is " + OLD_FONT_UNIT + ", new font size is " + inchUnitPaint.getTextSize());
                    Log.d("test_alex", " font x(back) is " + (cm1Length * 2.0f + 1.0f) + ", font x is " + cm1Length * 2.0f);
                    float fontCX = cm1Length * 2.0f;
                    if (screenYdpi < 200 && screenHeight >= 780) {
                        fontCX = fontCX + 5;
                    }
                    canvas.drawText("cm", fontCX + 1, cmLabelY + 1, unitShadowPaint);
                    canvas.drawText("cm", fontCX, cmLabelY, inchUnitPaint);
                    unitShadowPaint.setTextSize(unitTextSize);
                    inchUnitPaint.setTextSize(unitTextSize);
                    canvas.rotate(-90, cm1Length * 2.0f, cmLabelY);
                    canvas.rotate(90, screenWidth - inch2Length * 3.0f, inchLabelY);
                    canvas.drawText("inch", screenWidth - inch2Length * 3.0f + 1, inchLabelY + 1, unitShadowPaint);
                    canvas.drawText("inch", screenWidth - inch2Length * 3.0f, inchLabelY, inchUnitPaint);
                    canvas.rotate(-90, screenWidth - inch2Length * 3.0f, inchLabelY);
                }
                // 画cm线
                for (int i = cmLineStart; i < cmLineEnd; i++) {
                    // Metric ticks grow from the left edge, counted upward from the bottom.
                    cmLines[i - cmLineStart][0] = 0;
                    cmLines[i - cmLineStart][1] = screenHeight - cmItemSize * (i - cmLineStart - 10) + lastRemainCm;
                    cmLines[i - cmLineStart][3] = screenHeight - cmItemSize * (i - cmLineStart - 10) + lastRemainCm;
                    if (i % 10 == 0) {
                        cmLines[i - cmLineStart][2] = cm10Length;
                        label = "" + i / 10;
                        labelX = (int) (cm5Length * 1.5);
                        labelY = (int) (cmLines[i - cmLineStart][3] + textMargin);
                        canvas.rotate(90, labelX, labelY);
                        canvas.drawText(label, labelX + 1, labelY + 1, cmTextShadowPaint);
                        canvas.drawText(label, labelX, labelY, cmTextPaint);
                        canvas.rotate(-90, labelX, labelY);
                    } else if (i % 5 == 0) {
                        cmLines[i - cmLineStart][2] = cm5Length;
                    } else if (i % 1 == 0) {
                        cmLines[i - cmLineStart][2] = cm1Length;
                    }
                    canvas.drawLine(cmLines[i - cmLineStart][0] + 1, cmLines[i - cmLineStart][1] + 1, cmLines[i - cmLineStart][2] + 1, cmLines[i - cmLineStart][3] + 1, lineShadowPaint);
                    canvas.drawLines(cmLines[i - cmLineStart], linePaint);
                }
                break;
            // Any other direction draws no ticks, labels or rails; on page 1 the hole is still
            // drawn.
            default:
                break;
        }
        // The tick arrays are rebuilt on every draw, so these references are dropped here and not
        // kept between frames.
        inchLines = null;
        cmLines = null;
        linePoints = null;
        // Drawn last because the translate and rotate calls below are not undone. Nothing else in
        // this method draws after them.
        if (holeDrawable != null) {
            canvas.translate(Ruler.screenWidth / 2, holeCenter);
            canvas.rotate(90);
            // Moving back by half the image size after the 90-degree turn centres the rotated hole
            // on (half of Ruler's width, holeCenter); the halves use integer division.
            canvas.translate(-holeHeight / 2, -holeWidth / 2);
            holeDrawable.setBounds(0, 0, holeWidth, holeHeight);
            holeDrawable.draw(canvas);
        }
    }

}
