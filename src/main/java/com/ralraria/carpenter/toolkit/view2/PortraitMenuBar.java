/*
 * Menu bar inflated from the portrait layout. Setup code 1 makes tool switches keep the saved
 * landscape orientation.
 */
package com.ralraria.carpenter.toolkit.view2;

import android.app.Activity;
import android.content.Context;

import com.ralraria.carpenter.toolkit.R;

public class PortraitMenuBar extends MenuBar
{
    public PortraitMenuBar(Context context)
    {
        super(context);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.menubar_portrait, this);
        setup(context, 1);
    }
}
