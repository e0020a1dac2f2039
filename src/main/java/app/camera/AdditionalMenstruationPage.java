/*
 * Shows the wizard model's menstruation dates as a vertical list with dividers and lets the user
 * remove entries by swiping, with an undo offered after each removal. The adapter receives the
 * model's date list and also listens to the swipe callback, so deletions go through it. Forward
 * navigation starts disabled. When the view is rebuilt from saved state, the host is told that the
 * page changed.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvazo.pearl.R;

import app.timeline.DeleteOnSwipeCallback;
import app.timeline.MenstruationAdapter;

public final class AdditionalMenstruationPage extends WizardPage {

	private RecyclerView rv;
	private MenstruationAdapter ad;
	private DeleteOnSwipeCallback hlp;
	
	public AdditionalMenstruationPage() {
		setTitleRes(R.string.wizard_additionalmenstruation_title_short);
		setForwardEnabled(false);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wizard_additionalmenstruation, container, false);

		ad = new MenstruationAdapter(requireContext(), getModel().getMenstruationDates());
		
		rv = v.findViewById(R.id.recyclerList);
		rv.setHasFixedSize(true);
		rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
		rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
		rv.setAdapter(ad);

		// Swiping an entry deletes it, with an undo action
		hlp = new DeleteOnSwipeCallback(ad, v, R.string.wizard_additionalmenstruation_message_undo, R.string.wizard_additionalmenstruation_action_undo);
		hlp.setListener(ad);
		(new ItemTouchHelper(hlp)).attachToRecyclerView(rv);
		
		// Only a view rebuilt from saved state notifies the host, so the host can refresh its
		// state for this page after recreation.
		if (savedInstanceState != null)
			notifyHost();
		return v;
	}
}
