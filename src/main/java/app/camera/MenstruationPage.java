/*
 * Wizard step where the user picks a menstruation date, limited to today or earlier. After
 * recreation the picker starts from saved state, otherwise from the model's date. writeToModel
 * writes its value back into the first slot of the model's date list.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.evvazo.pearl.R;

import java.util.Date;

import app.model.CalendarDate;
import app.model.WizardModel;

public final class MenstruationPage extends WizardPage {

	private DatePicker picker;

	public MenstruationPage() {
		setTitleRes(R.string.wizard_menstruation_title);
		setForwardEnabled(false);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wizard_menstruation, container, false);

		picker = v.findViewById(R.id.pickerMenstruationDate);
		picker.setMaxDate((new Date()).getTime());

		if (savedInstanceState != null) {
			// A null result leaves the picker at its default value.
			CalendarDate date = CalendarDate.companion.fromBundle(savedInstanceState, "state_menstruation_date");
			if (date != null)
				date.updateDatePicker(picker);
			notifyHost();
		} else {
			WizardModel model = getModel();
			if (model != null) {
				CalendarDate date = model.getMenstruationDate();
				if (date != null)
					date.updateDatePicker(picker);
			}
		}

		return v;
	}

	@Override
	public void writeToModel(WizardModel model) {
		// The model receives whatever the picker shows, even its default if the user never changed
		// it. Only the first date is replaced, so extra dates from the next page survive going back.
		CalendarDate date = CalendarDate.companion.fromDatePicker(picker);
		if (model.getMenstruationDates().isEmpty())
			model.setMenstruationDate(date);
		else
			model.getMenstruationDates().set(0, date);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's current value is saved even if it was never written to the model, so
		// recreation keeps an unsaved choice.
		CalendarDate.companion.fromDatePicker(picker).saveToBundle(outState, "state_menstruation_date");
	}
}
