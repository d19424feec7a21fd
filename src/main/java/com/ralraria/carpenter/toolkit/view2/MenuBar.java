/*
 * Base row of five tool buttons, each paired with a shadow image, that lets the user switch
 * between tool activities. A subclass constructor inflates its layout into this view and then
 * calls setup, which finds the buttons and shadows by id and attaches listeners. Each touch
 * listener fades its button's shadow in on press and out on release or cancel without consuming
 * the event, so the click listener still runs. A click starts the matching intent from
 * Carpenter.toolIntents and finishes the current activity, unless that activity already is the
 * tool. The view's context must be an Activity, since the listeners cast it.
 */
package com.ralraria.carpenter.toolkit.view2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralraria.carpenter.toolkit.Carpenter;
import com.ralraria.carpenter.toolkit.R;
import com.ralraria.carpenter.toolkit.component.CarpenterSettings;
import com.ralraria.carpenter.toolkit.orientation.RotateAnimations;
import com.ralraria.carpenter.toolkit.widget.RotateableButtonViewGroup;

public class MenuBar extends LinearLayout
{
    private RotateableButtonViewGroup surfaceButton;
    private RotateableButtonViewGroup rulerButton;
    private RotateableButtonViewGroup protractorButton;
    private RotateableButtonViewGroup plumbButton;
    private RotateableButtonViewGroup levelButton;

    /**
     * Each button has its own shadow: plumb uses shadow1, surface shadow2, level shadow3, ruler
     * shadow4 and protractor shadow5.
     */
    private ImageView shadow1;
    private ImageView shadow2;
    private ImageView shadow3;
    private ImageView shadow4;
    private ImageView shadow5;
    /**
     * This is compared against the tool names, so a click on the tool already shown does not
     * restart it.
     */
    private String activityName;

    public MenuBar(Context context)
    {
        super(context);
    }

    /**
     * Must run after the layout is inflated into this view. Otherwise findViewById returns null
     * and the first setOnClickListener throws a NullPointerException.
     */
    public void setup(final Context context, int orientation) {
        // Every subclass layout must contain these ids, and the casts assume each one is a
        // RotateableButtonViewGroup.
        surfaceButton = ((RotateableButtonViewGroup)findViewById(R.id.menubar_surface));
        rulerButton = ((RotateableButtonViewGroup)findViewById(R.id.menubar_ruler));
        protractorButton = ((RotateableButtonViewGroup)findViewById(R.id.menubar_protractor));
        plumbButton = ((RotateableButtonViewGroup)findViewById(R.id.menubar_plumb));
        levelButton = ((RotateableButtonViewGroup)findViewById(R.id.menubar_level));

        // A missing shadow id does not fail here, only when its button is first pressed.
        shadow1 = ((ImageView)findViewById(R.id.white_shadow1));
        shadow2 = ((ImageView)findViewById(R.id.white_shadow2));
        shadow3 = ((ImageView)findViewById(R.id.white_shadow3));
        shadow4 = ((ImageView)findViewById(R.id.white_shadow4));
        shadow5 = ((ImageView)findViewById(R.id.white_shadow5));
        // The name comes from the class of the context argument, so the name checks match only
        // when that context is the tool activity itself.
        activityName = context.getClass().getSimpleName();
        // Code 1, from the portrait bar, keeps whatever CarpenterSettings.landscapeOrientation
        // already holds, while codes 2 and 3 from the landscape bars replace it. Example: a switch
        // from the reverse-landscape bar stores 3, and a later switch from the portrait bar stores
        // 3 again.
        final int landscapeOrientation = orientation == 1 ? CarpenterSettings.landscapeOrientation : orientation;

        surfaceButton.getRotateableButtonView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Log.w("click", "is");
                // When the names match, the click only sets toolsEnabled.
                if (!activityName.equals("Surface")) {
                    CarpenterSettings.landscapeOrientation = landscapeOrientation;
                    ((Activity)getContext()).startActivity(Carpenter.toolIntents[1]);
                    ((Activity)getContext()).finish();
                }
                // This is set on every click, including a click on the tool already shown.
                Carpenter.toolsEnabled = true;
            }
        });
        surfaceButton.getRotateableButtonView().setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                // Cancel also clears the highlight, so it does not stick when the gesture is taken
                // away.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        surfaceButton.getRotateableButtonView().setFocusState(true);
                        // Made visible before the fade-in starts.
                        shadow2.setVisibility(View.VISIBLE);
                        shadow2.startAnimation(RotateAnimations.invisibleToVisible);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        surfaceButton.getRotateableButtonView().setFocusState(false);
                        // INVISIBLE keeps the layout space. It is set first, so the view stays
                        // hidden once the fade-out ends.
                        shadow2.setVisibility(View.INVISIBLE);
                        shadow2.startAnimation(RotateAnimations.visibleToInvisible);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives the release and fires.
                return false;
            }
        });
        // Same pattern as the surface button, with index 3 of Carpenter.toolIntents and the name
        // Ruler.
        rulerButton.getRotateableButtonView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!activityName.equals("Ruler")) {
                    CarpenterSettings.landscapeOrientation = landscapeOrientation;
                    ((Activity)getContext()).startActivity(Carpenter.toolIntents[3]);
                    ((Activity)getContext()).finish();
                }
                Carpenter.toolsEnabled = true;
            }
        });
        // Highlights the button and fades shadow4 in the same order as the surface handler.
        rulerButton.getRotateableButtonView().setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        rulerButton.getRotateableButtonView().setFocusState(true);
                        shadow4.setVisibility(View.VISIBLE);
                        shadow4.startAnimation(RotateAnimations.invisibleToVisible);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rulerButton.getRotateableButtonView().setFocusState(false);
                        shadow4.setVisibility(View.INVISIBLE);
                        shadow4.startAnimation(RotateAnimations.visibleToInvisible);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Opens toolIntents[4] unless the current activity is Protractor.
        protractorButton.getRotateableButtonView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!activityName.equals("Protractor")) {
                    CarpenterSettings.landscapeOrientation = landscapeOrientation;
                    ((Activity)getContext()).startActivity(Carpenter.toolIntents[4]);
                    ((Activity)getContext()).finish();
                }
                Carpenter.toolsEnabled = true;
            }
        });
        // Drives shadow5 for this button, with release and cancel handled alike.
        protractorButton.getRotateableButtonView().setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        protractorButton.getRotateableButtonView().setFocusState(true);
                        shadow5.setVisibility(View.VISIBLE);
                        shadow5.startAnimation(RotateAnimations.invisibleToVisible);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        protractorButton.getRotateableButtonView().setFocusState(false);
                        shadow5.setVisibility(View.INVISIBLE);
                        shadow5.startAnimation(RotateAnimations.visibleToInvisible);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Unlike the other four buttons, this click leaves CarpenterSettings.landscapeOrientation
        // unchanged before opening toolIntents[0].
        plumbButton.getRotateableButtonView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!activityName.equals("Plumb")) {
                    ((Activity)getContext()).startActivity(Carpenter.toolIntents[0]);
                    ((Activity)getContext()).finish();
                }
                Carpenter.toolsEnabled = true;
            }
        });
        // Drives shadow1, and resets the focus state and shadow on cancel as well as on release.
        plumbButton.getRotateableButtonView().setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        plumbButton.getRotateableButtonView().setFocusState(true);
                        shadow1.setVisibility(View.VISIBLE);
                        shadow1.startAnimation(RotateAnimations.invisibleToVisible);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        plumbButton.getRotateableButtonView().setFocusState(false);
                        shadow1.setVisibility(View.INVISIBLE);
                        shadow1.startAnimation(RotateAnimations.visibleToInvisible);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Opens toolIntents[2] unless the current activity is Level.
        levelButton.getRotateableButtonView().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!activityName.equals("Level")) {
                    CarpenterSettings.landscapeOrientation = landscapeOrientation;
                    ((Activity)getContext()).startActivity(Carpenter.toolIntents[2]);
                    ((Activity)getContext()).finish();
                }
                Carpenter.toolsEnabled = true;
            }
        });
        // Drives shadow3, and returns false like the others so the click above still fires.
        levelButton.getRotateableButtonView().setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        levelButton.getRotateableButtonView().setFocusState(true);
                        shadow3.setVisibility(View.VISIBLE);
                        shadow3.startAnimation(RotateAnimations.invisibleToVisible);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        levelButton.getRotateableButtonView().setFocusState(false);
                        shadow3.setVisibility(View.INVISIBLE);
                        shadow3.startAnimation(RotateAnimations.visibleToInvisible);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

}
