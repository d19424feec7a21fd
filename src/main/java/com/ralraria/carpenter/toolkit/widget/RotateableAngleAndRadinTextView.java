/*
 * A subclass of RotateableTextView whose constructor only passes the context and attributes to the
 * parent and adds nothing else.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RotateableAngleAndRadinTextView extends RotateableTextView {


    public RotateableAngleAndRadinTextView(Context c, AttributeSet attr) {
        super(c, attr);
    }
}
