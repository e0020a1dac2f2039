package app.preference.dialog

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.preference.PreferenceDialogFragmentCompat
import app.model.CalendarDate
import com.evvazo.pearl.R
import com.evvazo.pearl.ui.preferences.DatePreference
import java.util.Date

/**
 * Preference dialog fragment that shows date picker
 *
 */
class DatePreferenceDialog : PreferenceDialogFragmentCompat() {
	
	private lateinit var mDatePicker: DatePicker
	
	override fun onBindDialogView(view: View?) {
		super.onBindDialogView(view)
		
		val preference = this.preference as DatePreference
		mDatePicker = view?.findViewById<DatePicker>(R.id.edit)!!
		
		// set calendar range value
		if (preference.minShift > 0) {
			// A minShift of zero or less leaves the picker's default lower bound in place.
			mDatePicker.minDate = CalendarDate.millisYearsAgo(preference.minShift)
		}
		if (!preference.afterToday) {
			mDatePicker.maxDate = Date().time
		}
		if (preference.maxShift > 0) {
			// This runs after the afterToday bound, so when both apply, the years-ago limit from
			// maxShift replaces today as the upper bound.
			mDatePicker.maxDate = CalendarDate.millisYearsAgo(preference.maxShift)
		}
		
		// initialize calendar with the stored date
		val current = preference.date ?: CalendarDate(
			CalendarDate.currentYear() - preference.defaultShift, 1, 1
		)
		// Without a stored date, the picker opens on month 1, day 1 of the current year minus
		// defaultShift; for example, a shift of 5 opens five years back.
		current.updateDatePicker(mDatePicker)
	}
	
	override fun onDialogClosed(positiveResult: Boolean) {
		if (positiveResult) {
			val preference = this.preference as DatePreference
			// Only a positive result stores the picked date, so cancelling leaves the preference
			// unchanged.
			preference.setDate(CalendarDate.fromDatePicker(mDatePicker))
		}
	}
	
	companion object {
		/**
		 * Create instance of the dialog for the given key and return it
		 *
		 * @param key Key of a preference that requires user date input
		 * @return Instance of the preference dialog for the given key
		 */
		fun newInstance(key: String): DatePreferenceDialog {
			val bundle = Bundle(1)
			// PreferenceDialogFragmentCompat reads its preference key from the "key" argument, so
			// this name must not change.
			bundle.putString("key", key)
			
			val dialog = DatePreferenceDialog()
			dialog.arguments = bundle
			
			return dialog
		}
	}
}
