/*
 * An ImageView that keeps a checked flag and shows it through its drawable state, so a selector
 * image or background can switch on state_checked. setChecked and toggle change the flag. Only
 * when the value really changes do they ask the framework to rebuild the drawable state, which
 * calls back into onCreateDrawableState to add or leave out the checked entry.
 */
package com.evvazo.pearl.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/***************************************************************************************************
 *
 * Subclass of ImageView which supports Checkable.
 * Can be targeted by state_checked in XML selectors.
 *
 **************************************************************************************************/
public final class CheckedImageView extends ImageView implements Checkable 
{
    /**
     * A one-element state set that is merged into the drawable state while the view is checked.
     * Every instance shares it, and nothing changes it.
     */
    private static final int[] CHECKED_STATE;
    /**
     * Starts false, so a new view shows its unchecked selector item until setChecked(true) is
     * called.
     */
    private boolean checked;

    static 
    {
        new Companion(null);
        CHECKED_STATE = new int[]{android.R.attr.state_checked };
    }

    public CheckedImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    /***********************************************************************************************
     *
     * onCreateDrawableState() override is used to make us inherit the checked state
     *
     * @param extraSpace the size of the extra state required
     * @return the new state
     *
     **********************************************************************************************/
    @Override
    public int[] onCreateDrawableState(int extraSpace) 
    {
        if (checked) 
        {
            // Asking the parent for extraSpace plus one slot leaves room for state_checked.
            // mergeDrawableStates then writes it into the first free slot, so a selector item with
            // state_checked="true" matches.
            int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE.length);
            View.mergeDrawableStates(drawableState, CHECKED_STATE);
            Intrinsics.checkNotNullExpressionValue(drawableState, "drawableState");
            return drawableState;
        }
        // The unchecked path adds no state, so only the caller's extraSpace is reserved.
        int[] drawableState = super.onCreateDrawableState(extraSpace);
        Intrinsics.checkNotNullExpressionValue(drawableState, "super.onCreateDrawableState(extraSpace)");
        return drawableState;
    }

    /***********************************************************************************************
     *
     * Set checked state, and refresh the state if it has changed.
     *
     * @param checked the new state
     *
     **********************************************************************************************/
    @Override
    public void setChecked(boolean checked) 
    {
        // Skipping equal values avoids a needless rebuild of the drawable state and a redraw.
        if (checked != this.checked)
        {
            this.checked = checked;
            // refreshDrawableState makes the framework call onCreateDrawableState again and hand
            // the new state to the drawables.
            refreshDrawableState();
        }
    }

    /***********************************************************************************************
     *
     * Toggle the checked state
     *
     **********************************************************************************************/
    @Override
    public void toggle() 
    {
        setChecked(!this.isChecked());
    }

///////////////////////////////////////////////////////////////////////////////////////////////////


    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }
}
