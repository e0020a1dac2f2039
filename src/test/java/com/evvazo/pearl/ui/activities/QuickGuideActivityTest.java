/*
 * Drives the quick guide's five-page pager under Robolectric, swiping one page at a time from the
 * first to the last. It then checks that the last page is the fertile window fragment with its
 * date text filled in.
 */
package com.evvazo.pearl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.camera.FertileWindowFragment;
import com.evvazo.pearl.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickGuideActivityTest {
    @Test
    public void pagesSwipeFromFirstToLast() {
        QuickGuideActivity activity = Robolectric.buildActivity(QuickGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pagerContainer);
        assertEquals(5, pager.getAdapter().getCount());
        // the first page shows the preview of five days
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.cyclePreview)).getAdapter().getItemCount());
        for (int page = 1; page < 5; page++) {
            assertTrue(pager.beginFakeDrag());
            // Dragging left by 80% of the pager's width moves far enough that, on release, the
            // pager settles on the next page instead of snapping back.
            pager.fakeDragBy(-pager.getWidth() * 0.8f);
            pager.endFakeDrag();
            // the settling scroll ends, then the next pages are built
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // computeScroll steps the pager's settling scroll, so these calls let it finish and
            // getCurrentItem then reports the page it reached.
            pager.computeScroll();
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(page, pager.getCurrentItem());
        }
        // For a page the pager has already added, instantiateItem returns the existing fragment,
        // so the fragment's view can be read directly.
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 4);
        assertTrue(last instanceof FertileWindowFragment);
        assertEquals("Jul 07", ((TextView) last.requireView().findViewById(R.id.dateText1)).getText().toString());
    }
}
