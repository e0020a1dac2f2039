/*
 * Edits the day's menstruation flow with three linked toggles that write into the data source's
 * date info. A toggle change goes through the listener bound in bindToggles, then handleToggle and
 * applyToggleSelection, to confirmPeriodStart or confirmPeriodClear. Those methods store the new
 * period at once and either mark it changed or open a ConfirmationDialog under request code 200 or
 * 201. onActivityResult finishes that exchange by setting the period-start flag or restoring the
 * toggles. selectedPeriod holds the pre-change period, and readOnly only matters if it is set
 * before the view is created.
 */
package app.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.measure.PeriodType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.tooltip.ConfirmationDialog;

import kotlin.jvm.functions.Function2;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.controls.PearlInputToggle;

import kotlin.Unit;

/**
 * Menstruation input fragment.
 */
public final class PeriodInputFragment extends InputBaseFragment {

    public PeriodInputFragment() {
        setTitleResource(R.string.input_pearl_period_title);
        setAccentColor(R.color.input_period_title);
        setIconResource(R.drawable.input_drop_heavy_black_104dp);
    }

    /**
     * onCreateView reads this once, so setReadOnly has an effect only if it is called before the
     * view is created.
     */
    private boolean readOnly;
    /**
     * These are assigned in onCreateView. Before that, the checks ahead of each use throw an
     * uninitialized-property exception naming the view id.
     */
    private PearlInputToggle heavyToggle;
    private PearlInputToggle mediumToggle;
    private PearlInputToggle lightToggle;
    /**
     * Period stored in the date info before the latest toggle change. Its code, or Unspecified's
     * code when it is null, is passed to the confirmation dialog.
     */
    private PeriodType selectedPeriod;

    /**
     * onActivityResult uses these request codes to tell the start query from the delete query; any
     * other code goes to the base class.
     */
    private static final int REQUEST_PERIOD_START = 200;
    private static final int REQUEST_PERIOD_QUERY_DELETE = 201;

    /**
     * Handles the case where no toggle is left checked. A checked event returns false and changes
     * nothing. Otherwise it saves the old period and stores the new one. If the day is a period
     * start and shouldQueryPeriod holds, it opens the delete query and returns false, leaving
     * markChanged to onActivityResult; if not, it marks menstruation changed and returns true.
     */
    private final boolean confirmPeriodClear(boolean checked, PeriodType period) {
        if (checked) {
            return false;
        }
        selectedPeriod = getDataSource().getDateInfo().getPeriod();
        getDataSource().getDateInfo().setPeriod(period);
        if (getDataSource().getDateInfo().isPeriodStart() && getDataSource().getDateInfo().shouldQueryPeriod()) {
            Integer code = null;
            ConfirmationDialog.Companion companion = ConfirmationDialog.Companion;
            int i = REQUEST_PERIOD_QUERY_DELETE;
            int i2 = R.string.input_pearl_period_query_delete_title;
            int i3 = R.string.input_pearl_period_query_delete_message;
            int i4 = R.string.button_yes;
            int i5 = R.string.button_cancel;
            // With no earlier period, the Unspecified code is sent in its place.
            if (selectedPeriod != null) {
                code = selectedPeriod.getCode();
            }
            // 704: the neutral button and the two unset arguments take their defaults
            ConfirmationDialog.Companion.showDialog$default(companion, this, i, i2, i3, i4, i5, 0, null,
                    code == null ? PeriodType.Unspecified.getCode() : code.intValue(), null, 704, null);
            return false;
        }
        getDataSource().markChanged("menstruation");
        return true;
    }

    /**
     * Handles a toggle being checked. An unchecked event returns false; otherwise the old period
     * is saved and the new one is stored at once. If no query is needed, it marks the change and
     * returns true. If a query is needed, it opens a yes/no/cancel start query and returns false.
     */
    private final boolean confirmPeriodStart(boolean checked, PeriodType period) {
        if (!checked) {
            return false;
        }
        selectedPeriod = getDataSource().getDateInfo().getPeriod();
        getDataSource().getDateInfo().setPeriod(period);
        if (!getDataSource().getDateInfo().shouldQueryPeriod()) {
            getDataSource().markChanged("menstruation");
            return true;
        }
        Integer code = null;
        ConfirmationDialog.Companion companion = ConfirmationDialog.Companion;
        int i = REQUEST_PERIOD_START;
        int i2 = R.string.input_pearl_period_query_start_title;
        // The delete query passes its message string in this position; here it gets 0.
        int i3 = 0;
        int i4 = R.string.button_yes;
        int i5 = R.string.button_no;
        int i6 = R.string.button_cancel;
        if (selectedPeriod != null) {
            code = selectedPeriod.getCode();
        }
        // 640: the two unset arguments take their defaults
        ConfirmationDialog.Companion.showDialog$default(companion, this, i, i2, i3, i4, i5, i6, null,
                code == null ? PeriodType.Unspecified.getCode() : code.intValue(), null, 640, null);
        return false;
    }

    /**
     * Reads the period code from the result's arg_int1 extra. Missing extras or a missing key both
     * give Unspecified's code, which fromCode then maps to a PeriodType.
     */
    private final PeriodType readPeriodExtra(Intent intent) {
        int fallback = PeriodType.Unspecified.getCode();
        PeriodType.Companion companion = PeriodType.Companion;
        Bundle extras = intent.getExtras();
        int stored = extras != null ? extras.getInt("arg_int1", fallback) : fallback;
        return companion.fromCode(stored);
    }

    /**
     * Finds the first checked toggle in heavy, medium, light order and asks to start that period.
     * If none is checked, it asks to clear the stored period. checked is the fired toggle's state,
     * passed on so each confirm method acts only in its own case; their return values are dropped.
     */
    private final void applyToggleSelection(boolean checked) {
        if (heavyToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodHeavy");
        }
        PeriodType newPeriod;
        if (heavyToggle.isChecked()) {
            newPeriod = PeriodType.Heavy;
            confirmPeriodStart(checked, newPeriod);
        } else if (mediumToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodMedium");
        } else if (mediumToggle.isChecked()) {
            newPeriod = PeriodType.Medium;
            confirmPeriodStart(checked, newPeriod);
        } else if (lightToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodLight");
        } else if (lightToggle.isChecked()) {
            newPeriod = PeriodType.Light;
            confirmPeriodStart(checked, newPeriod);
        } else {
            // If all three are unchecked and Unspecified is already stored, nothing happens.
            PeriodType current = getDataSource().getDateInfo().getPeriod();
            if (current != PeriodType.Unspecified) {
                confirmPeriodClear(checked, PeriodType.Unspecified);
            }
        }
    }

    /**
     * Links the three toggles as a group, checking only the one that matches period (none for
     * Unspecified). The listener it installs routes every change through handleToggle.
     */
    private final void bindToggles(PeriodType period) {
        PearlInputToggle.Companion companion = PearlInputToggle.Companion;
        PearlInputToggle heavyToggle = this.heavyToggle;
        if (heavyToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodHeavy");
            heavyToggle = null;
        }
        PearlInputToggle mediumToggle = this.mediumToggle;
        if (mediumToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodMedium");
            mediumToggle = null;
        }
        PearlInputToggle lightToggle = this.lightToggle;
        if (lightToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodLight");
            lightToggle = null;
        }
        // Local Function2 adapter that captures the enclosing fragment and ignores which toggle
        // fired.
        final class ToggleListener extends Lambda implements Function2 {
            ToggleListener() {
                super(2);
            }

            public final void onToggleChanged(PearlInputToggle toggleView, boolean isChecked) {
                Intrinsics.checkNotNullParameter(toggleView, "$noName_0");
                handleToggle(PeriodInputFragment.this, isChecked);
            }

            @Override
            public Object invoke(Object v1, Object v2) {
                onToggleChanged((PearlInputToggle) v1, (boolean) (Boolean) v2);
                return Unit.INSTANCE;
            }
        }
        companion.linkTriple(heavyToggle, mediumToggle, lightToggle,
                period == PeriodType.Heavy,
                period == PeriodType.Medium,
                period == PeriodType.Light,
                new ToggleListener());
    }

    /**
     * Sets each toggle to match the stored period. The change listener is removed before
     * setChecked, and clearListeners is called afterwards, so these state changes do not reach
     * applyToggleSelection.
     */
    @Override
    public void onReset() {
        PeriodType period = getDataSource().getDateInfo().getPeriod();
        if (heavyToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodHeavy");
            heavyToggle = null;
        }
        heavyToggle.setOnCheckedChangeListener(null);

        if (mediumToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodMedium");
            mediumToggle = null;
        }
        mediumToggle.setOnCheckedChangeListener(null);

        if (lightToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodLight");
            lightToggle = null;
        }
        lightToggle.setOnCheckedChangeListener(null);

        if (heavyToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodHeavy");
            heavyToggle = null;
        }
        heavyToggle.setChecked(period == PeriodType.Heavy);
        heavyToggle.clearListeners();

        if (mediumToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodMedium");
            mediumToggle = null;
        }
        mediumToggle.setChecked(period == PeriodType.Medium);
        mediumToggle.clearListeners();

        if (lightToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("togglePeriodLight");
            lightToggle = null;
        }
        lightToggle.setChecked(period == PeriodType.Light);
        lightToggle.clearListeners();
    }

    public final void setReadOnly(boolean value) {
        readOnly = value;
    }

    /**
     * The clicked button index comes from the button extra and is 0 when extras are missing. For
     * the start query: 0 and 1 set the start flag to true and false and mark both fields; 2
     * restores the period from arg_int1 without marking anything. For the delete query: 0 clears
     * the start flag; 1 restores the period. Other button values do nothing, and a null data
     * intent goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERIOD_START && data != null) {
            Bundle extras = data.getExtras();
            int clicked = extras == null ? 0 : extras.getInt("button", 0);
            PeriodType period = readPeriodExtra(data);
            if (clicked == 0) {
                getDataSource().getDateInfo().setPeriodStart(true);
                getDataSource().markChanged("menstruation,menstruationStart");
            } else if (clicked == 1) {
                getDataSource().getDateInfo().setPeriodStart(false);
                getDataSource().markChanged("menstruation,menstruationStart");
            } else if (clicked == 2) {
                bindToggles(period);
                getDataSource().getDateInfo().setPeriod(period);
            }
            return;
        } else if (requestCode == REQUEST_PERIOD_QUERY_DELETE && data != null) {
            Bundle extras = data.getExtras();
            int clicked = extras == null ? 0 : extras.getInt("button", 0);
            PeriodType period = readPeriodExtra(data);
            if (clicked == 0) {
                getDataSource().getDateInfo().setPeriodStart(false);
                getDataSource().markChanged("menstruation,menstruationStart");
            } else if (clicked == 1) {
                bindToggles(period);
                getDataSource().getDateInfo().setPeriod(period);
            }
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_input_period, container, false);
        heavyToggle = (PearlInputToggle) view.findViewById(R.id.togglePeriodHeavy);
        mediumToggle = (PearlInputToggle) view.findViewById(R.id.togglePeriodMedium);
        lightToggle = (PearlInputToggle) view.findViewById(R.id.togglePeriodLight);
        // In read-only mode, onReset shows the stored period without listeners and the root view
        // is disabled. Otherwise the toggles are linked and live.
        if (readOnly) {
            onReset();
            view.setEnabled(false);
        } else {
            bindToggles(getDataSource().getDateInfo().getPeriod());
        }
        if (savedInstanceState != null) {
            requestUpdate();
        }
        return view;
    }

    /**
     * Static entry point the local listener uses to reach the private applyToggleSelection.
     */
    public static final void handleToggle(PeriodInputFragment fragment, boolean isChecked) {
        fragment.applyToggleSelection(isChecked);
    }

    /**
     * Holder with no members; the static block below creates one instance and discards it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
