/*
 * Turns a change on either of the two linked intercourse toggles into a three-state value on the
 * date info, then flags the change. The toggle pair calls invoke, which unboxes the arguments and
 * hands them to onToggleChanged.
 */
package app.camera;

import kotlin.jvm.functions.Function2;

import com.evvazo.pearl.ui.controls.PearlInputToggle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

/**
 * Intercourse toggle callback.
 */
final class IntercourseToggleListener extends Lambda implements Function2 {
    IntercourseToggleListener(PearlInputToggle protectedToggle, IntercourseInputFragment fragment, PearlInputToggle unprotectedToggle) {
        super(2);
        this.protectedToggle = protectedToggle;
        this.fragment = fragment;
        this.unprotectedToggle = unprotectedToggle;
    }

    final PearlInputToggle protectedToggle;
    final IntercourseInputFragment fragment;
    final PearlInputToggle unprotectedToggle;

    /**
     * The result ignores which toggle fired and its new state and re-reads both toggles. Protected
     * is checked first, so it wins if both are checked; if neither is checked, the value is
     * cleared to null.
     */
    public final void onToggleChanged(PearlInputToggle toggleView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(toggleView, "$noName_0");

        if (protectedToggle.isChecked()) {
            fragment.getDataSource().getDateInfo().setIntercourseProtected(Boolean.TRUE);
        } else if (unprotectedToggle.isChecked()) {
            fragment.getDataSource().getDateInfo().setIntercourseProtected(Boolean.FALSE);
        } else {
            fragment.getDataSource().getDateInfo().setIntercourseProtected(null);
        }
        // Marks the change on every call, including when the value is cleared.
        fragment.getDataSource().markChanged("intercourseActivity");
    }

    @Override
    public Object invoke(Object v1, Object v2) {
        // The second argument is cast to Boolean and unboxed, so it must not be null.
        onToggleChanged((PearlInputToggle) v1, (boolean) (Boolean) v2);
        return Unit.INSTANCE;
    }
}
