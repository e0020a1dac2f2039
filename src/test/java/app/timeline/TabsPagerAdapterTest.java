/*
 * Checks that the tab pager adapter keeps fragments in insertion order, finds them by exact class,
 * and swaps a new instance of a class into the same slot. The host activity only supplies a real
 * fragment manager.
 */
package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsPagerAdapterTest {
    public static class First extends Fragment { }
    public static class Second extends Fragment { }

    /** Tabs are found by class, and a recreated tab replaces the instance of its class. */
    @Test
    public void findsAndReplacesTabsByClass() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabsPagerAdapter adapter = new TabsPagerAdapter(activity.getSupportFragmentManager(), null);
        adapter.addFragment(new First());
        adapter.addFragment(new Second());
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.indexOf(Second.class));
        // Lookup is by exact class, so the Fragment base class matches neither tab and gives -1.
        assertEquals(-1, adapter.indexOf(Fragment.class));
        Second again = new Second();
        adapter.replaceFragment(again);
        assertSame(again, adapter.getItem(1));
    }
}
