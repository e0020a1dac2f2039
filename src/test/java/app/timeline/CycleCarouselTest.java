/*
 * Checks the cycle carousel adapter. Titles are worded by an item's distance from the current
 * index given to the constructor. Selection changes from the centre-snap helper reach the
 * adapter's listener only when the centred position actually changes.
 */
package app.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evvazo.pearl.R;

import dorrador.BiologicalCycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CycleCarouselTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates and binds a fresh holder on each call, under a throwaway parent, and reads the title
     * text from it.
     */
    private String titleAt(CycleAdapter adapter, int position) {
        CycleAdapter.CycleViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.titleView)).getText().toString();
    }

    /** Titles count from the current cycle: older, previous, current, next, and later ones. */
    @Test
    public void titlesAreRelativeToTheCurrentCycle() {
        // Null cycles are enough because only positions matter for titles; with index 3 as
        // current, position 0 is three back and position 5 is two ahead.
        List<BiologicalCycle> cycles = Arrays.asList(null, null, null, null, null, null);
        CycleAdapter adapter = new CycleAdapter(cycles, 3);
        assertEquals("3 cycles ago", titleAt(adapter, 0));
        assertEquals("Previous cycle", titleAt(adapter, 2));
        assertEquals("Current cycle", titleAt(adapter, 3));
        assertEquals("Next cycle", titleAt(adapter, 4));
        assertEquals("In 2 cycles", titleAt(adapter, 5));
    }

    /** The snap helper passes the centred item to the adapter, which reports each change once. */
    @Test
    public void centreChangesReachTheListenerOnce() {
        CycleAdapter adapter = new CycleAdapter(new ArrayList<>(), 0);
        List<Integer> seen = new ArrayList<>();
        adapter.setListener(new CycleAdapter.CycleListener() {
            @Override public void onCycleClick(int position, View view, BiologicalCycle cycle) { }
            @Override public boolean onCycleLongClick(int position, View view, BiologicalCycle cycle) { return false; }
            @Override public void onSelectionChanged(Integer position) { seen.add(position); }
        });
        CenterSnapHelper snap = new CenterSnapHelper();
        snap.addOnCenterChangeListener(adapter);
        // Setting the same position twice reports only once. Clearing with null is reported too
        // and leaves the adapter with no selected position.
        snap.setSelectedPosition(2);
        snap.setSelectedPosition(2);
        snap.setSelectedPosition(null);
        assertEquals(Arrays.asList(2, null), seen);
        assertEquals(null, adapter.getSelectedPosition());
    }
}
