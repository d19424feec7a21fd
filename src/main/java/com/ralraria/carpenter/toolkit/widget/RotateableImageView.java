/*
 * An ImageView that turns its canvas by a degree value from the layout before ImageView draws the
 * image.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.commons.utils.Logger;

public class RotateableImageView extends ImageView {
    public final String namespace = "http://com.ralraria.cn";
    public float rotateDegrees;

    public Context context;

    public RotateableImageView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.context = ctx;
        rotateDegrees = attr.getAttributeFloatValue(namespace,"rotateDegrees",0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.debug("mRotateDegrees:"+rotateDegrees+",getWidth:"+this.getWidth()+",getHeight:"+this.getHeight());
        // For 90, a point drawn at (x, y) appears at (width - y, x); for -90, at (y, width - x).
        // Both shifts use the view's width.
        if(rotateDegrees==90){
            canvas.rotate(rotateDegrees, 0, 0);
            canvas.translate(0, -this.getWidth());
        }else if(rotateDegrees==-90){
            canvas.rotate(rotateDegrees, 0, 0);
            canvas.translate(-this.getWidth(), 0);
        }else {
            // Other angles turn the image about the view centre.
            canvas.rotate(rotateDegrees, this.getWidth() / 2, this.getHeight() / 2);
        }
        // super.onDraw runs after the transform, so the image is drawn on the turned canvas.
        super.onDraw(canvas);
    }



}
