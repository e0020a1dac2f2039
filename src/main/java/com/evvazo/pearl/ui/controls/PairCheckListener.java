/*
 * A listener set on each of two linked toggles to make them mutually exclusive. When its toggle
 * turns on, it turns the other one off. It forwards changes to the optional callback only for the
 * toggle it was created for. Turning the other one off fires that toggle's own listener with
 * false, and the chain stops there.
 */
package com.evvazo.pearl.ui.controls;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PairCheckListener implements PearlInputToggle.CheckedChangeListener 
{
    final private PearlInputToggle other;
    final private PearlInputToggle toggle;
    final private Function2<PearlInputToggle, Boolean, Unit> callback;

    PairCheckListener(PearlInputToggle other, Function2<? super PearlInputToggle, ? super Boolean, Unit> callback, PearlInputToggle toggle) 
    {
        this.other = other;
        this.callback = (Function2<PearlInputToggle, Boolean, Unit>) callback;
        this.toggle = toggle;
    }

    public void onCheckedChanged(PearlInputToggle toggle, boolean isChecked)
    {
        Intrinsics.checkNotNullParameter(toggle, "toggleView");

        if (isChecked)
        {
            this.other.setChecked(false);
        }

        // If toggle1 turns on while toggle2 is on, the callback first gets (toggle2, false) from
        // toggle2's listener and then gets (toggle1, true).
        if (this.callback != null && Intrinsics.areEqual(toggle, this.toggle)) 
        {
            this.callback.invoke(this.toggle, isChecked);
        }
    }
}
