/*
 * Lists three modes named FaceUp, Upright and UpsideDown, with no behavior of their own.
 */
package com.ralraria.carpenter.toolkit.levelbar;

public enum BubbleMode {
    FaceUp,
    Upright,
    UpsideDown,
}
