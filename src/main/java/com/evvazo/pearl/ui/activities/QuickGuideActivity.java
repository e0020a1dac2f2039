/*
 * Shows a fixed series of five guide pages in a swipeable ViewPager with a row of page dots.
 * onCreate fills a TabsPagerAdapter in display order and hands it to the pager. It then sizes the
 * dots from the adapter's count and registers them to follow page changes.
 */
package com.evvazo.pearl.ui.activities;

import app.timeline.TabsPagerAdapter;
import app.camera.CaptureStripFragment;
import app.camera.CycleStripFragment;
import app.camera.FertileWindowFragment;
import app.camera.HowToStripFragment;
import app.camera.PeriodStartsFragment;
import app.ui.ToolbarActivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.controls.PagerDots;

public final class QuickGuideActivity extends ToolbarActivity {
    private ViewPager pager;
    private TabsPagerAdapter sectionAdapter;

    public QuickGuideActivity()
    {
        super(R.layout.activity_quickguide);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Pages appear in the order of the addFragment calls below.
        TabsPagerAdapter pagesAdapter = new TabsPagerAdapter(fragmentManager, null);
        pagesAdapter.addFragment(new PeriodStartsFragment());
        pagesAdapter.addFragment(new CycleStripFragment());
        pagesAdapter.addFragment(new HowToStripFragment());
        pagesAdapter.addFragment(new CaptureStripFragment());
        pagesAdapter.addFragment(new FertileWindowFragment());
        this.sectionAdapter = pagesAdapter;
        this.pager = (ViewPager) this.findViewById(R.id.pagerContainer);

        this.pager.setAdapter(this.sectionAdapter);
        PagerDots dots = (PagerDots) this.findViewById(R.id.pagerDots);
        // The dot count is taken from the adapter, so adding or removing a page above keeps the
        // dots in step. Registering the dots as a page change listener lets them track swipes.
        dots.setPageCount(this.sectionAdapter.getCount());
        this.pager.addOnPageChangeListener(dots);
    }
}
