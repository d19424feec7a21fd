/*
 * A rotatable button with two image pairs: the base normal and focus images, and a clicked pair
 * that defaults to the release-button drawables. setClicked chooses which pair is current and
 * shows that pair's normal image; setFocusState then switches between the normal and focus images
 * of the current pair.
 */
package com.ralraria.carpenter.toolkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.ralraria.carpenter.toolkit.R;

public class RotateableMultiButtonView extends RotateableButtonView {
    private int clickedNormalButton, clickedFocusButton;

    private int currentNormalButton, currentFocusButton;

    public RotateableMultiButtonView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        // These defaults apply when the layout leaves the clicked attributes out.
        clickedNormalButton = attr.getAttributeResourceValue(namespace, "clickedNormalButton", R.drawable.release_button_landscape);

        clickedFocusButton = attr.getAttributeResourceValue(namespace, "clickedFocusButton", R.drawable.release_button_landscape_pressed);

        // The view starts on the base pair.
        currentNormalButton = normalButton;
        currentFocusButton = focusButton;
    }


    @Override
    public void setFocusState(boolean on) {
        Log.w("change state2", "is");
        if (on) {
            // Without a focus drawable for the current pair, the current drawable stays.
            if (currentFocusButton != unsetResource) {
                buttonDrawable = context.getResources().getDrawable(currentFocusButton);
            }
        } else {
            // Unlike the focus branch, this loads the normal image without checking, so the
            // current pair needs a valid normal resource.
            buttonDrawable = context.getResources().getDrawable(currentNormalButton);
        }
        invalidate();
    }

    public void setClicked(boolean clicked) {
        if (clicked) {
            currentNormalButton = clickedNormalButton;
            currentFocusButton = clickedFocusButton;
        }else{
            currentNormalButton = normalButton;
            currentFocusButton = focusButton;
        }
        // After switching pairs, the normal image of the new pair is shown, which drops any focus
        // look.
        setFocusState(false);
    }
}
