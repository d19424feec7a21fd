/*
 * Menu bar inflated from the landscape layout and wired by MenuBar.setup with orientation code 2.
 */
package com.ralraria.carpenter.toolkit.view2;

import android.app.Activity;
import android.content.Context;

import com.ralraria.carpenter.toolkit.R;

public class LandscapeMenuBar extends MenuBar
{
    public LandscapeMenuBar(Context context)
    {
        super(context);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.menubar_landscape, this);
        setup(context, 2);
    }
}
