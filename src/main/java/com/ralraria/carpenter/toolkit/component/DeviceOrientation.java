/*
 * Lists the six orientation values that OrientationSensor snapshots from OrientationTracker.
 */
package com.ralraria.carpenter.toolkit.component;

public enum DeviceOrientation {
    FaceUp,
    FaceDown,
    Landscape,
    LandscapeReverse,
    Portrait,
    PortraitReverse,
}
