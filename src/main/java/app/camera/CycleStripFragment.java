/*
 * Guide page that shows a cycle preview list. Setup and centring are delegated to
 * `PeriodStartsFragment.Companion`: the list is prepared when the view is created and centred
 * again each time the fragment stops.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.evvazo.pearl.R;

public final class CycleStripFragment extends Fragment {
    private RecyclerView cyclePreview;

    @Override
    public void onStop() {
        super.onStop();

        // `cyclePreview` is assigned in `onCreateView`, which runs before the fragment can reach
        // onStop.
        PeriodStartsFragment.Companion.centerPreview(cyclePreview);
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        final var view = inflater.inflate(R.layout.fragment_quickguide_strip_cycle, container, false);

        cyclePreview = view.findViewById(R.id.cyclePreview);
        // The list is configured before the view is returned, so it is ready when it first
        // appears.
        PeriodStartsFragment.Companion.setUpPreview(cyclePreview, requireContext());
        return view;
    }
}
