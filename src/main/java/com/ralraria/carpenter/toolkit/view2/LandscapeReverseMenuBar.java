/*
 * Menu bar inflated from the reverse-landscape layout and wired by MenuBar.setup with orientation
 * code 3.
 */
package com.ralraria.carpenter.toolkit.view2;

import android.app.Activity;
import android.content.Context;

import com.ralraria.carpenter.toolkit.R;

public class LandscapeReverseMenuBar extends MenuBar
{
    public LandscapeReverseMenuBar(Context context)
    {
        super(context);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.menubar_landscape_reverse, this);
        setup(context, 3);
    }
}
