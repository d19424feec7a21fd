/*
 * Shows an angle as degrees or radians in a TextView of fixed size, with text that can be drawn
 * turned a quarter turn. The constructor reads the orientation and per-part text sizes from the
 * RotateableTextViewStyle attributes and turns the 200 by 200 dp default into pixels. setDegree
 * and setRadian build spanned text with those sizes. onDraw moves and rotates the canvas before
 * TextView draws, and onMeasure replaces the measured size with the fixed one.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralraria.carpenter.toolkit.R;

import java.text.DecimalFormat;

public class RotateableTextView extends TextView {

    /**
     * One decimal place for degrees and three for radians, so 12.34 becomes "12.3" and 1.5708
     * becomes "1.571".
     */
    private static final DecimalFormat degreeFormat = new DecimalFormat("####0.0");
    private static final DecimalFormat radianFormat = new DecimalFormat("####0.000");
    private int measuredWidth = 200;
    private int measuredHeight = 200;
    private int orientation;
    private int degreeTextSize;
    private int radianTextSize;
    private int radianUnitTextSize;


    public RotateableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RotateableTextViewStyle, 0, 0);

        // Defaults to 1; onDraw rotates only for 2 and 3.
        orientation = a.getInt(R.styleable.RotateableTextViewStyle_orientation, 1);
        degreeTextSize = a.getDimensionPixelSize(R.styleable.RotateableTextViewStyle_degreeTextSize, 0);
        radianTextSize = a.getDimensionPixelSize(R.styleable.RotateableTextViewStyle_radianTextSize, 0);
        radianUnitTextSize = a.getDimensionPixelSize(R.styleable.RotateableTextViewStyle_radianUnitTextSize, 0);

        a.recycle();

        float density = getContext().getResources().getDisplayMetrics().density;
        // The compound assignment truncates back to int, so a density of 1.5 gives 300 px and
        // 2.625 gives 525 px.
        measuredWidth *= density;
        measuredHeight *= density;

        setIncludeFontPadding(false);
    }


    public void setDegree(double degree) {
        String str = degreeFormat.format(degree) + "°";
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new AbsoluteSizeSpan(degreeTextSize), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);
    }


    public void setRadian(double radian) {
        String radianNum = radianFormat.format(radian);
        String str = radianNum + " rad";
        SpannableString spanStr = new SpannableString(str);
        // Number and unit get separate sizes; for "1.571 rad" the number spans 0..5 and " rad",
        // leading space included, spans 5..9.
        spanStr.setSpan(new AbsoluteSizeSpan(radianTextSize), 0, radianNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(radianUnitTextSize), radianNum.length(), spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        switch (orientation) {
            case 2:
                // Moves the origin near the right edge and rotates clockwise so the text runs top
                // to bottom; both offsets use the height, so a height of 300 gives translate(280,
                // 40).
                canvas.translate(getHeight() * 14 / 15, getHeight() * 2 / 15);
                canvas.rotate(90);
                break;
            case 3:
                // Mirror of case 2: the origin sits near the bottom and the rotation is
                // counter-clockwise so the text runs bottom to top; a height of 300 gives
                // translate(20, 260).
                canvas.translate(getHeight() * 1 / 15, getHeight() * 13 / 15);
                canvas.rotate(-90);
                break;
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  //override the measure method

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // TextView still measures its text first, but the result is replaced by the fixed size
        // whatever the specs or text length.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
