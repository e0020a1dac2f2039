/*
 * Shows a time picker for a time preference and writes the chosen time back as an AlarmTime.
 * newInstance stores the preference key and whether a neutral disarm button may appear.
 * onBindDialogView fills the picker from the preference and decides whether that button shows,
 * onPrepareDialogBuilder adds the button, and onDialogClosed saves the result. The disarm button
 * sets actionClicked and closes the dialog as a positive result, so onDialogClosed keeps the
 * stored time. The picker field is set in onBindDialogView and read afterwards, so binding must
 * happen before closing.
 */
package app.preference.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Checkable;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.model.AlarmTime;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.preferences.TimePreference;

public final class TimePreferenceDialog extends PreferenceDialogFragmentCompat {

    /**
     * Factory that SettingsFragment uses to create instances together with their arguments bundle.
     */
    public static final TimePreferenceDialog.Companion companion = new TimePreferenceDialog.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);

    /**
     * Set in onBindDialogView; the other methods read it afterwards.
     */
    private TimePicker timePicker;

    /**
     * Recomputed in onBindDialogView from the arguments and the preference's checked state, then
     * read by onPrepareDialogBuilder.
     */
    private boolean showActionButton = true;

    /**
     * True only after the disarm button is pressed; onDialogClosed then keeps the stored time and
     * passes false as the AlarmTime's third argument.
     */
    private boolean actionClicked;

    private static final void onDisarmClicked(TimePreferenceDialog this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.actionClicked = true;
        // Reports the click as the positive button (-1 is DialogInterface.BUTTON_POSITIVE), so on
        // dismiss onDialogClosed receives positiveResult true and saves.
        this$0.onClick(dialog, -1);
        dialog.dismiss();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Checkable checkable = null;
        // The layout must contain a TimePicker with id edit; otherwise the null check below
        // throws.
        this.timePicker = view == null ? null : (TimePicker) view.findViewById(R.id.edit);
        Intrinsics.checkNotNull(this.timePicker);
        TimePicker dateTimePicker = this.timePicker;
        if (dateTimePicker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
            dateTimePicker = null;
        }

        // The picker follows the device's 12/24-hour setting.
        dateTimePicker.setIs24HourView(DateFormat.is24HourFormat(this.getContext()));
        DialogPreference preference = this.getPreference();
        // Only a TimePreference seeds the picker; any other preference type leaves the picker at
        // its default time.
        TimePreference timePicker = preference instanceof TimePreference ? (TimePreference)preference : null;
        if (timePicker != null) {
            // setHour and setMinute exist from API 23; older releases need the deprecated
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= 23) {
                dateTimePicker = this.timePicker;
                if (dateTimePicker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    dateTimePicker = null;
                }

                dateTimePicker.setHour(timePicker.getHour());
                dateTimePicker = this.timePicker;
                if (dateTimePicker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    dateTimePicker = null;
                }

                dateTimePicker.setMinute(timePicker.getMinute());
            } else {
                dateTimePicker = this.timePicker;
                if (dateTimePicker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    dateTimePicker = null;
                }

                dateTimePicker.setCurrentHour(timePicker.getHour());
                dateTimePicker = this.timePicker;
                if (dateTimePicker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    dateTimePicker = null;
                }

                dateTimePicker.setCurrentMinute(timePicker.getMinute());
            }
        }

        DialogPreference dialogPreference = this.getPreference();
        if (dialogPreference instanceof Checkable) {
            checkable = (Checkable)dialogPreference;
        }

        Checkable pref = checkable;
        boolean showAction;
        // showAction is true only when the argument flag is set and the preference is either not
        // Checkable or is checked. Example: the flag set on a Checkable preference that is
        // unchecked gives no button; a false flag never gives one.
        computed: {
            Bundle arguments = this.getArguments();
            Intrinsics.checkNotNull(arguments);
            if (arguments.getBoolean("display_action_button", false)) {
                if (pref == null) {
                    showAction = true;
                } else {
                    showAction = pref.isChecked();
                }

                if (showAction) {
                    showAction = true;
                    break computed;
                }
            }

            showAction = false;
        }

        // onPrepareDialogBuilder reads this value, which relies on the view being bound before the
        // builder is prepared.
        this.showActionButton = showAction;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A cancel or negative close saves nothing.
        if (positiveResult) {
            DialogPreference dialogPreference = this.getPreference();
            TimePreference castPreference;
            if (dialogPreference instanceof TimePreference) {
                castPreference = (TimePreference)dialogPreference;
            } else {
                castPreference = null;
            }

            TimePreference timePreference = castPreference;
            int hour;
            int minute;
            // After disarm the picker is ignored and the stored time is kept. Example: stored
            // 07:30, picker moved to 08:00, then disarm saves 07:30 with false as the third
            // argument.
            if (this.actionClicked && timePreference != null) {
                hour = timePreference.getHour();
                minute = timePreference.getMinute();
            } else if (Build.VERSION.SDK_INT >= 23) {
                TimePicker picker = this.timePicker;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    picker = null;
                }

                hour = picker.getHour();
                picker = this.timePicker;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    picker = null;
                }

                minute = picker.getMinute();
            } else {
                TimePicker picker = this.timePicker;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    picker = null;
                }

                // The pre-23 getters return boxed Integers, which are unboxed here after a null
                // check.
                Number value = (Number)picker.getCurrentHour();
                Intrinsics.checkNotNullExpressionValue(value, "mTimePicker.currentHour");
                hour = value.intValue();
                picker = this.timePicker;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTimePicker");
                    picker = null;
                }

                value = (Number)picker.getCurrentMinute();
                Intrinsics.checkNotNullExpressionValue(value, "mTimePicker.currentMinute");
                minute = value.intValue();
            }

            if (timePreference != null) {
                AlarmTime time = new AlarmTime(hour, minute, !this.actionClicked);
                // The new value is stored only if the preference's change listener accepts it.
                if (timePreference.callChangeListener(time)) {
                    timePreference.setTime(time);
                }
            }
        }

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A null builder is skipped.
        if (this.showActionButton && builder != null) {
            builder.setNeutralButton(R.string.button_disarm, (dialog, which) -> {
                onDisarmClicked(this, dialog, which);
            });
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public final TimePreferenceDialog newInstance(String key, boolean enableAction) {
            Intrinsics.checkNotNullParameter(key, "key");
            // The base dialog class reads "key" to find the preference; onBindDialogView reads
            // display_action_button.
            Bundle args = new Bundle(2);
            args.putString("key", key);
            args.putBoolean("display_action_button", enableAction);

            TimePreferenceDialog fragment = new TimePreferenceDialog();
            fragment.setArguments(args);

            return fragment;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
