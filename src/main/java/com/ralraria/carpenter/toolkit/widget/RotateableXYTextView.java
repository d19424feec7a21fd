/*
 * Adds two-line readouts to RotateableTextView, keeping its fixed size and quarter-turn drawing.
 * Each setter formats two numbers, joins them with a newline and sizes the pieces with
 * AbsoluteSizeSpans read from the RotateableXYTextViewStyle attributes. The XY setters show two
 * independent values with X: and Y: labels. The mirrored setters show one angle and its
 * supplement, 180 - d or π - r.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.ralraria.carpenter.toolkit.R;

import java.text.DecimalFormat;

/** 以角度或弧度显示 X/Y 读数的 TextView. */

public class RotateableXYTextView extends RotateableTextView {

    /**
     * Same patterns as the parent's formats, declared again because those are private.
     */
    private static final DecimalFormat degreeFormat = new DecimalFormat("####0.0");
    private static final DecimalFormat radianFormat = new DecimalFormat("####0.000");

    private int xDegreeTextSize;
    private int xValueTextSize;
    private int xUnitTextSize;
    private int yDegreeTextSize;
    private int yValueTextSize;
    private int yUnitTextSize;


    public RotateableXYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RotateableXYTextViewStyle, 0, 0);

        // A missing size attribute yields 0 px.
        xDegreeTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_xDegreeTextSize, 0);
        xValueTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_xValueTextSize, 0);
        xUnitTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_xUnitTextSize, 0);
        yDegreeTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_yDegreeTextSize, 0);
        yValueTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_yValueTextSize, 0);
        yUnitTextSize = a.getDimensionPixelSize(R.styleable.RotateableXYTextViewStyle_yUnitTextSize, 0);

        a.recycle();
    }


    public void setDegreeXY(double degreeX, double degreeY) {
        String xStr = "X: " + degreeFormat.format(degreeX) + "°";
        String yStr = "Y: " + degreeFormat.format(degreeY) + "°";
        String str = xStr + "\n" + yStr;
        SpannableString spanStr = new SpannableString(str);
        // One span covers both lines, so the whole text uses xDegreeTextSize.
        spanStr.setSpan(new AbsoluteSizeSpan(xDegreeTextSize), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);
    }


    public void setRadianXY(double radianX, double radianY) {
        String xStr = "X: " + radianFormat.format(radianX);
        String yStr = "Y: " + radianFormat.format(radianY);
        String str = xStr + " rad" + "\n" + yStr + " rad";
        SpannableString spanStr = new SpannableString(str);
        // Offsets count xStr, the four characters of " rad" and one for the newline; with "X:
        // 1.234" and "Y: 0.500" the spans are [0,8), [8,12), [13,21) and [21,25). The Y line
        // reuses the X value and unit sizes, and the newline itself is left unspanned.
        spanStr.setSpan(new AbsoluteSizeSpan(xValueTextSize), 0, xStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(xUnitTextSize), xStr.length(), xStr.length() + " rad".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(xValueTextSize), xStr.length() + " rad".length() + 1, xStr.length() + " rad".length() + yStr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(xUnitTextSize), xStr.length() + " rad".length() + yStr.length() + 1, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);
    }


    public void setDegreeMirrored(double degree) {
        String xDegree = degreeFormat.format(degree) + "°";
        // The second line is the supplement, so 30 shows as "30.0°" over "150.0°"; the spans skip
        // the newline at index 5 and cover [0,5) and [6,12).
        String yDegree = degreeFormat.format(180 - degree) + "°";
        String str = xDegree + "\n" + yDegree;
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new AbsoluteSizeSpan(xDegreeTextSize), 0, xDegree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(yDegreeTextSize), xDegree.length() + 1, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);

    }


    public void setRadianMirrored(double radian) {
        String xRadian = radianFormat.format(radian);
        // Supplement in radians: 0.5 gives "2.642".
        String yRadian = radianFormat.format(Math.PI - radian);
        String str = xRadian + " rad" + "\n" + yRadian + " rad";
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new AbsoluteSizeSpan(xValueTextSize), 0, xRadian.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(xUnitTextSize), xRadian.length(), xRadian.length() + " rad".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same offset scheme as setRadianXY but with the Y sizes on the second line; for "0.500"
        // and "2.642" the spans are [0,5), [5,9), [10,15) and [15,19).
        spanStr.setSpan(new AbsoluteSizeSpan(yValueTextSize), xRadian.length() + " rad".length() + 1, xRadian.length() + " rad".length() + yRadian.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(yUnitTextSize), xRadian.length() + " rad".length() + yRadian.length() + 1, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);
    }

}
