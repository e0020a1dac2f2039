/*
 * Applies the pair scheme to three toggles. Each toggle carries one of these listeners naming the
 * other two, so turning one on turns both others off. The callback hears about a change only from
 * the toggle this listener belongs to.
 */
package com.evvazo.pearl.ui.controls;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TripleCheckListener implements PearlInputToggle.CheckedChangeListener 
{
    final private PearlInputToggle other1;
    final private PearlInputToggle other2;
    final private PearlInputToggle toggle;
    final private Function2<PearlInputToggle, Boolean, Unit> callback;

    TripleCheckListener(PearlInputToggle other1, PearlInputToggle other2, Function2<? super PearlInputToggle, ? super Boolean, Unit> callback, PearlInputToggle toggle)
    {
        this.other1 = other1;
        this.other2 = other2;
        this.callback = (Function2<PearlInputToggle, Boolean, Unit>) callback;
        this.toggle = toggle;
    }

    public void onCheckedChanged(PearlInputToggle toggle, boolean isChecked) 
    {
        Intrinsics.checkNotNullParameter(toggle, "toggleView");

        if (isChecked) 
        {
            // setChecked on a PearlInputToggle does nothing when the state already matches. So
            // only a toggle that was actually on reports (it, false) to the callback, and it does
            // so before the caller's own (toggle, true).
            this.other1.setChecked(false);
            this.other2.setChecked(false);
        }

        if (this.callback != null && Intrinsics.areEqual(toggle, this.toggle)) 
        {
            this.callback.invoke(this.toggle, isChecked);
        }
    }
}
