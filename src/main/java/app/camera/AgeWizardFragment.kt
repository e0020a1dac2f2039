/*
 * Lets the user pick an age from 19 to 55 on a NumberPicker and turns that pick into a date of
 * birth on the wizard model. The picker holds an index into the age labels, where index 0 means
 * 19. The code converts a stored birth year to an index when the view is built and converts the
 * index back to years when it writes to the model. The raw index is what survives recreation
 * through the saved state.
 */
package app.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

import app.model.CalendarDate
import app.model.WizardModel

import com.evvazo.pearl.R

class AgeWizardFragment
	: WizardPage()
{
	companion object
	{
		private fun buildRange(start : Int, end : Int) : Array<String>
		{
			// Building the range from 19 to 55 inclusive gives 37 labels, so the picker's maxValue
			// becomes 36.
			return IntRange(start, end).map { idx -> idx.toString() }.toTypedArray()
		}
	}

	private lateinit var valueSelector : NumberPicker

	//-------------------------------------------------------------------------------------------

	private fun ageToIndex(age : Int?) : Int
	{
		// With no stored birth year, the picker opens at index 10, which shows 29.
		if (age==null) return 10

		val ageDiff = CalendarDate.currentYear() - age

		// Ages outside the range are clamped to the picker's ends. For example, a birth year 30
		// years back gives ageDiff 30 and index 11, which is labelled "30".
		if (ageDiff < 19) return 0
		if (ageDiff > 55) return 36

		return ageDiff - 19
	}

	override fun onSaveInstanceState(outState : Bundle)
	{
		super.onSaveInstanceState(outState)

		outState.putInt("state_age_date", valueSelector.value)
	}

	override fun writeToModel(model: WizardModel)
	{
		// Index 11 becomes 30 years before today, so the day and month of birth are taken from
		// today's date.
		model.dateOfBirth = CalendarDate.today().plusYears(-(valueSelector.value + 19))
	}

	override fun writeSkipToModel(model: WizardModel)
	{
		model.dateOfBirth = null
	}

	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View
	{
		val rootView = inflater.inflate(R.layout.fragment_wizard_age, container, false)
		valueSelector = rootView.findViewById(R.id.valueSelector)

		val values = buildRange(19, 55)

		valueSelector.apply()
		{
			wrapSelectorWheel = false
			minValue = 0
			maxValue = values.size - 1
			displayedValues = values
		}

		if (savedInstanceState != null)
		{
			valueSelector.value = savedInstanceState.getInt("state_age_date", 0)
			notifyHost()
		}
		else
			valueSelector.value = ageToIndex(model?.dateOfBirth?.year)

		return rootView
	}

	init
	{
		titleRes = R.string.wizard_age_title
	}
}
