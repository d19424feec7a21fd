/*
 * Keeps calibration and tool state for the app in public static fields and saves and loads them
 * through one private SharedPreferences file. Each save method writes a distinct "firstLauched"
 * value (protractor 4, plumb 0, surface 1, level 2, ruler 3) plus orientation entries and its own
 * tool's fields, then commits synchronously. Each load method copies stored values back into the
 * statics, using defaults that match the field initializers. Callers set the statics before a
 * save, and the statics hold stored values only after the matching load has run.
 */
package com.ralraria.carpenter.toolkit.component;

import android.content.Context;
import android.content.SharedPreferences;

public class CarpenterSettings {

    public static boolean defaultFlag = true;

    /**
     * Set only by loadLaunchState; it holds the "firstLauched" value written by whichever save
     * method committed last.
     */
    public static int launchState;
    /**
     * Initial values 1 and 2 match the defaults the load methods use when nothing is stored.
     */
    public static int portraitOrientation = 1;
    public static int landscapeOrientation = 2;

    public static int rulerOldOrientation = 1;
    public static int rulerState = 1;
    public static int rulerIndex = 3;
    public static float rulerScrollY = 0f;

    /**
     * These stay 0 until loadLevelCalibration runs, and 0 is also the default when no level
     * calibration has been saved.
     */
    public static float calibrationXToY;
    public static float calibrationXToZ;
    public static float calibrationYToZ;
    public static float calibrationYToX;

    public static float calibrationYToZReverse;
    public static float calibrationYToXReverse;
    public static  float plumbCalibrationXToY;
    public static float plumbCalibrationZToY;

    public static   float surfaceCalibrationXToZ;
    public static float surfaceCalibrationYToZ;

    /**
     * No method in this class reads or writes this field; the protractor angle travels through the
     * save parameter and the load return value.
     */
    public static  float protractorAngle = 90.0f;
    public static void loadLaunchState(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        // The default 0 applies when nothing has been saved, and savePlumbCalibration also writes
        // 0, so those two cases read the same.
        launchState = settings.getInt("firstLauched", 0);
    }

    public static void saveProtractorState(Context context,float value)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Each save writes "CarpenterPortraitOrientation" as well; protractor, surface and ruler
        // saves store 0, plumb stores 1 and only the level save stores portraitOrientation, and
        // loadLevelCalibration reads back whichever was written last.
        editor.putInt("firstLauched", 4);
        editor.putInt("CarpenterPortraitOrientation", 0);
        // The current static landscapeOrientation is written back as is, so it should be loaded
        // before saving or the initial 2 is stored.
        editor.putInt("CarpenterLandscapeOrientation", landscapeOrientation);
        editor.putFloat("ProtractorAngle", value);
        editor.commit();
    }
    public static  void savePlumbCalibration(Context context){
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Unlike the other saves, this one leaves "CarpenterLandscapeOrientation" unchanged.
        editor.putInt("CarpenterPortraitOrientation", 1);
        editor.putInt("firstLauched", 0);
        editor.putFloat("PlumbCalibrationX_to_Y", plumbCalibrationXToY);
        editor.putFloat("PlumbCalibrationZ_to_Y", plumbCalibrationZToY);
        editor.commit();
    }
    /**
     * Only the two plumb values are read; no orientation entry is loaded here.
     */
    public  static  void loadPlumbCalibration(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        plumbCalibrationXToY = settings.getFloat("PlumbCalibrationX_to_Y",0f);
        plumbCalibrationZToY = settings.getFloat("PlumbCalibrationZ_to_Y",0f);
    }
    public  static  void  saveSurfaceCalibration(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("firstLauched", 1);
        editor.putInt("CarpenterPortraitOrientation", 0);
        editor.putInt("CarpenterLandscapeOrientation", landscapeOrientation);
        // Keys are spelled "Surfce" both here and in loadSurfaceCalibration, and the two spellings
        // must stay identical or loads fall back to 0.
        editor.putFloat("SurfceCalibrationX_to_Z", surfaceCalibrationXToZ);
        editor.putFloat("SurfceCalibrationY_to_Z", surfaceCalibrationYToZ);
        editor.commit();
    }

    public  static  void  loadSurfaceCalibration(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        // Several loads refresh landscapeOrientation, so calling any of them overwrites a value
        // set in memory but not yet saved.
        landscapeOrientation = settings.getInt("CarpenterLandscapeOrientation", 2);
        surfaceCalibrationXToZ = settings.getFloat("SurfceCalibrationX_to_Z",0f) ;
        surfaceCalibrationYToZ = settings.getFloat("SurfceCalibrationY_to_Z",0f) ;

    }
    /**
     * Writes all six level factors in one commit, so a reader never sees some updated and others
     * stale.
     */
    public static void saveLevelCalibration(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("firstLauched", 2);
        editor.putInt("CarpenterPortraitOrientation", portraitOrientation);
        editor.putInt("CarpenterLandscapeOrientation", landscapeOrientation);
        editor.putFloat("CalibrationX_to_Y", calibrationXToY);
        editor.putFloat("CalibrationX_to_Z", calibrationXToZ);
        editor.putFloat("CalibrationY_to_X", calibrationYToX);
        editor.putFloat("CalibrationY_to_X_reverse", calibrationYToXReverse);
        editor.putFloat("CalibrationY_to_Z", calibrationYToZ);
        editor.putFloat("CalibrationY_to_Z_reverse", calibrationYToZReverse);
        editor.commit();
    }
    public static void loadLevelCalibration(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        portraitOrientation = settings.getInt("CarpenterPortraitOrientation", 1);
        landscapeOrientation = settings.getInt("CarpenterLandscapeOrientation", 2);
        calibrationXToY = settings.getFloat("CalibrationX_to_Y",0f) ;
        calibrationXToZ = settings.getFloat("CalibrationX_to_Z",0f) ;
        calibrationYToZ = settings.getFloat("CalibrationY_to_Z",0f) ;
        calibrationYToX = settings.getFloat("CalibrationY_to_X",0f) ;

        // The reverse factors are stored under their own keys and default to 0 on their own,
        // separate from the forward ones.
        calibrationYToZReverse = settings.getFloat("CalibrationY_to_Z_reverse",0f) ;
        calibrationYToXReverse = settings.getFloat("CalibrationY_to_X_reverse",0f) ;
    }

    public static void saveRulerState(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("firstLauched", 3);
        editor.putInt("CarpenterPortraitOrientation", 0);
        editor.putInt("CarpenterLandscapeOrientation", landscapeOrientation);
        editor.putInt("CarpenterRulerState", rulerState);
        editor.putInt("CarpenterRulerIndex", rulerIndex);
        editor.putFloat("CarpenterRulerScrollY", rulerScrollY);
        // The ruler's last orientation is saved with its state, and loadRulerState restores it
        // with default 1.
        editor.putInt("CarpenterRulerOldOrientation", rulerOldOrientation);
        editor.commit();
    }
    public static void loadRulerState(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        landscapeOrientation = settings.getInt("CarpenterLandscapeOrientation", 2);
        rulerState = settings.getInt("CarpenterRulerState", 1);
        rulerIndex = settings.getInt("CarpenterRulerIndex", 3);
        rulerScrollY = settings.getFloat("CarpenterRulerScrollY", 0f);
        rulerOldOrientation = settings.getInt("CarpenterRulerOldOrientation", 1);
    }

    public static float loadProtractorAngle(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("com.ralraria.carpenter.toolkit", Context.MODE_PRIVATE);
        landscapeOrientation = settings.getInt("CarpenterLandscapeOrientation", 2);
        // The 90 default matches the initial protractorAngle field value.
        return settings.getFloat("ProtractorAngle", 90f);
    }
}
