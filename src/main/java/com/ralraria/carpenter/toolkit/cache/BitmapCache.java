/*
 * Decodes drawable resources downsampled toward the screen size, optionally rotates them, and
 * keeps each result in one static LRU cache keyed by resource id and angle. The cache budget is a
 * quarter of the app's memory class, counted in kilobytes, and each entry is weighed by its pixel
 * bytes. loadBitmap checks the cache first; on a miss it reads only the image bounds to pick a
 * sample size, decodes, rotates when the angle is nonzero, and stores the result.
 */
package com.ralraria.carpenter.toolkit.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.Logger;

public class BitmapCache {

    private static int screenWidth = HSApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    private static int screenHeight = HSApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    private static LruCache<String, Bitmap> bitmapCache;
    static {
        // getMemoryClass is in megabytes, so multiplying by 1024 gives kilobytes and dividing by 4
        // keeps a quarter; a memory class of 64 gives 64 * 1024 / 4 = 16384 KB.
        int maxSize = ((ActivityManager) HSApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 / 4;
        Logger.debug("jxmaxSize:" + maxSize);
        bitmapCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key,value);
            }
            private int bitmapSize(String key, Bitmap bitmap){
                // Size is in kilobytes to match the budget unit; a 1080 by 1920 ARGB_8888 bitmap
                // has 4320 row bytes, so 4320 * 1920 / 1024 = 8100 KB.
                int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                Logger.debug("jxsize of :" + size);
                return size;
            }
        };
    }


    public static Bitmap loadBitmap(int backgroundAngle,int backgroundRef){
        // The angle is part of the key, so one resource at 0 and 90 degrees makes two separate
        // entries.
        String key = backgroundRef + "_" + backgroundAngle;
        Bitmap ret = bitmapCache.get(key);
        // A hit returns the same Bitmap instance that was stored, so every caller shares it.
        if (ret != null) {
            Logger.debug("jxkey:" + key + " find!");
            return ret;
        } else {
            Logger.debug("jxsorry key:" + key + " not find! ");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(HSApplication.getContext().getResources(), backgroundRef, options);
            // Integer division gives whole ratios; a 3000 by 4000 image on a 1080 by 1920 screen
            // gives scaleW 2 and scaleH 1.
            int scaleW = options.outWidth / screenWidth;
            int scaleH = options.outHeight / screenHeight;
            Logger.debug("jxoptions.outWidth:" + options.outWidth + ",options.outHeight:" + options.outHeight + ",scaleWidth:" + scaleW + ",scaleHeight:" + scaleH);
            // Taking the smaller ratio keeps both decoded sides near or above the screen size; in
            // the example above scale is 1.
            int scale = scaleH > scaleW ? scaleW : scaleH;
            // An image smaller than the screen on either side gives a ratio of 0, which is raised
            // to 1 so no sampling happens.
            if (scale <= 1) {
                scale = 1;
            }
            Logger.debug("jxscale:" + scale);
            // Bounds-only mode must be switched off here or the second decode would again return
            // no pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            Bitmap newBM = BitmapFactory.decodeResource(HSApplication.getContext().getResources(), backgroundRef, options);
            if(backgroundAngle == 0){
                ret = newBM;
            } else {
                // Rotation copies the decoded image into a new filtered bitmap, and the unrotated
                // decode is recycled to release its pixels.
                Matrix matrix = new Matrix();
                matrix.postRotate(backgroundAngle);
                ret = Bitmap.createBitmap(newBM, 0, 0,
                        newBM.getWidth(), newBM.getHeight(), matrix, true);
                newBM.recycle();
            }

            Logger.debug("jxresult size:" + ret.getRowBytes() * ret.getHeight() / 1024);
            bitmapCache.put(key,ret);
            return ret;
        }
    }
}
